package com.obletor.core.netcomm.msg;

import com.google.gson.Gson;

/**
 * <p>
 * 	Extends {@link ReceiveMessage} to save boilerplate code. {@link DtoReceiveMessage} reads the
 * 	body of the message as a JSON blob. It then instantiates a T dto and is available in the 
 * 	{@link #process()} method.
 * </p>
 *
 * @param <T> DTO type
 */
public abstract class DtoReceiveMessage<T> extends ReceiveMessage {
	/**
	 * Gson instances are thread-safe, so one is shared by all messages.
	 */
	private final static Gson GSON = new Gson();
	
	private final T dto;
	
	public DtoReceiveMessage(MessageConfig messageConfig, Class<T> type) {
		super(messageConfig);
		// JSON is parsed in the constructor. Malformed JSON therefore fails creation in
		// MessageCreator rather than in process().
		dto = GSON.fromJson(messageConfig.getBody(), type);
	}
	
	/*===============
	 * Public Methods
	 *===============*/
	
	public T getDto() {
		return dto;
	}
	
	/**
	 * <p>
	 * 	Performs the message specific logic. If the process succeeds then it should send an
	 * 	ack message if requested by the header.
	 * </p>
	 */
	@Override
	public abstract void process();
}
