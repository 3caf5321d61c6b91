package com.obletor.core.netcomm.msg;

import com.google.gson.Gson;

/**
 * <p>
 * 	Extends {@link RequestResponseMessage} to save boilerplate code. {@link DtoRequestResponseMessage} reads the
 * 	body of the message as a JSON blob. It then instantiates a T dto and is available in the 
 * 	{@link #process()} method.
 * </p>
 *
 */
public abstract class DtoRequestResponseMessage<RequestDtoT> extends RequestResponseMessage {
	private final static Gson GSON = new Gson();
	
	private final RequestDtoT requestDto;
	
	public DtoRequestResponseMessage(MessageConfig messageConfig, Class<RequestDtoT> requestType) {
		super(messageConfig);
		// Parsed at construction, so a bad body fails message creation, as in DtoReceiveMessage.
		requestDto = GSON.fromJson(messageConfig.getBody(), requestType);
	}
	
	public RequestDtoT getRequestDto() {
		return requestDto;
	}
}
