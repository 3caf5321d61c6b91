package com.obletor.core.netcomm.msg;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 *   Creates list of classes that are registered with the {@link MessageCreator}
 *   at startup. {@link DtoReceiveMessage} and {@link DtoRequestResponseMessage}
 *   can only be created if registered here.
 * </p>
 *
 */
public class MessageClasses<E extends Enum<E>> {
	private final Map<String, Class<? extends RemoteMessage>> registeredMessages;
	
	public MessageClasses(Builder<E> builder) {
		// This is a read-only view of the builder's map, not a copy. Entries put on the builder
		// after build() still appear here.
		registeredMessages = Collections.unmodifiableMap(builder.registerMessages);
	}
	
	public Map<String, Class<? extends RemoteMessage>> getMessageClasses() {
		return registeredMessages;
	}
	
	public static <E extends Enum<E>> Builder<E> create() {
		return new Builder<>();
	}

	public static class Builder<E extends Enum<E>> {
		private final Map<String, Class<? extends RemoteMessage>> registerMessages = new ConcurrentHashMap<>();
		
		public Builder<E> put(E message, Class<? extends RemoteMessage> clazz) {
			// Keyed by enum name. Putting the same constant twice keeps the later class.
			registerMessages.put(message.name(), clazz);
			return this;
		}
		
		public MessageClasses<E> build() {
			return new MessageClasses<>(this);
		}
	}
}
