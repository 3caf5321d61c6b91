/*
 * Turns a message-type name into a new message object by reflection. registerMessages must run
 * first: for each type name it stores the first declared constructor of the registered class after
 * checking that its first parameter accepts a MessageConfig. createDtoMessage then looks up the
 * constructor by the header's type, passes the MessageConfig as the first argument, asks the Guice
 * injector for every other argument, and invokes it. The constructor map is concurrent, so
 * registration and creation may run on different threads.
 */
package com.obletor.core.netcomm.msg;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Based on the type field in the buffer, this creates a specific ReceiveCommand
 *
 * TODO: Make a new instance for each message and inject into message.
 * TODO: Look into guice assisted facotry injection for this
 *
 */
public class MessageCreator {
    private final Injector injector;

	// Constructors need to be injects for message creation
	private final Map<String, Constructor<? extends RemoteMessage>> constructors = new ConcurrentHashMap<>();

	private final static Logger LOG = LoggerFactory.getLogger(MessageCreator.class);
	
	@Inject
	public MessageCreator(Injector injector) {
        this.injector = injector;
    }
	
	public void registerMessages(MessageClasses<?> messageClasses) {
		Map<String, Class<? extends RemoteMessage>> messageClassMap = messageClasses.getMessageClasses();
		for (Map.Entry<String, Class<? extends RemoteMessage>> entry : messageClassMap.entrySet()) {
			Class<? extends RemoteMessage> messageClass = entry.getValue();
			if (messageClass != null) {
				// A type name registered again replaces the earlier constructor.
				constructors.put(entry.getKey(), loadConstructor(messageClass));
			}
		}
	}
	
	// Reflection to create objects
	
	Constructor<? extends RemoteMessage> loadConstructor(Class<? extends RemoteMessage> messageClass) {
		try {
			Constructor<?>[] constructors = messageClass.getDeclaredConstructors();
			// Only the first entry returned by getDeclaredConstructors is checked and kept, so
			// that is the only constructor ever used for the class.
			Constructor<? extends RemoteMessage> constructor = (Constructor<? extends RemoteMessage>) constructors[0];
			Class<?>[] paramTypes = constructor.getParameterTypes();
			if (paramTypes.length == 0 || !MessageConfig.class.isAssignableFrom(paramTypes[0])) {
				String message = "MessageConfig must be first parameter for message type: " + messageClass.getTypeName(); 
				LOG.error(message);
				throw new IllegalArgumentException(message);
			}

			// Lets private or package-private constructors be invoked later by newInstance.
			constructor.setAccessible(true);
			return constructor;
		} catch (SecurityException e) {
			
			LOG.error("Could not find constructor with String parameter for type: {}", messageClass);
			LOG.error("Exception: ", e);
			throw new RuntimeException("Reflection Error: Could not get constructor for class " + messageClass, e);
		}
	}
	
	RemoteMessage createDtoMessage(MessageConfig messageConfig) {
		String type = messageConfig.getHeader().getType();
		Constructor<? extends RemoteMessage> constructor = constructors.get(type);

		// A type that was never registered fails here with IllegalArgumentException.
		if (constructor == null) {
			String message = String.format("Could not find constructor for messageType=%s", type);
			LOG.error(message);
			throw new IllegalArgumentException(message);
		}

		try {
			Object[] paramValues = getParameterValues(type, messageConfig, constructor);
			
			// An exception thrown inside the message constructor arrives wrapped in
			// InvocationTargetException and is rethrown below as RuntimeException.
			RemoteMessage message = constructor.newInstance(paramValues);
			return message;
		} catch (ReflectiveOperationException | SecurityException | IllegalArgumentException e) {
			String message = String.format("Could not create class for messageType=%s due to: %s", type, e.getMessage());
			LOG.error(message);
			throw new RuntimeException(message, e);
		}
	}
	
	private Object[] getParameterValues(String type, MessageConfig messageConfig, Constructor<? extends RemoteMessage> constructor) {
		Class<?>[] paramTypes = constructor.getParameterTypes();
		// Checked again because constructors added through addConstructorForTesting skip
		// loadConstructor.
		if (paramTypes.length != 0 && MessageConfig.class.isAssignableFrom(paramTypes[0])) {
			Object[] paramValues = new Object[paramTypes.length];
			paramValues[0] = messageConfig;
			for (int i = 1; i < paramTypes.length; i++) {
				// Each remaining parameter is resolved by type on every call; for a constructor
				// taking (MessageConfig, A, B) the array is [messageConfig,
				// injector.getInstance(A), injector.getInstance(B)].
				paramValues[i] = injector.getInstance(paramTypes[i]);
			}
			
			return paramValues;
		} else {
			String message = "MessageConfig must be first parameter for message type: " + type; 
			LOG.error(message);
			throw new IllegalArgumentException(message);
		}
	}
	
	void addConstructorForTesting(String type, Constructor<? extends RemoteMessage> constructor) {
		constructors.put(type, constructor);
	}
}
