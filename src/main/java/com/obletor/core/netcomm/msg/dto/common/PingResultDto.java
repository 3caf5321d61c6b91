package com.obletor.core.netcomm.msg.dto.common;

import com.obletor.core.dto.netcomm.PingDto;

/**
 * PING RESULT DATA TRANSFER OBJECT CLASS.
 * This class represents data transfer object of result of attempting to ping a remote system. If the 
 * attempt is successful, the resulting value of this message contains the data object of the value 
 * the remote system responds with when pinged.
 */
public class PingResultDto extends RetrieveResultDto<PingDto> {
	
	/**
	 * Constructs an instance of this message using the specified data from the provided builder.
	 * 
	 * @param builder - The builder from which this message is to be constructed.
	 */
	public PingResultDto(Builder builder) {
		// The ping reply is kept by reference. It stays null unless a value was set, whatever the
		// success flag says.
		super(builder);
	}
	
	/**
	 * Gets a builder instance for constructing this message.
	 * @return A builder instance for constructing this message.
	 */
	public static Builder builder() {
		return new Builder();
	}
	
	/**
	 * Custom builder capable of building an object of type <code>PingResultDto</code> message type.
	 */
	public static class Builder extends RetrieveResultDto.Builder<Builder, PingDto> {
		
		/**
		 * Gets this builder.
		 * @return This builder.
		 */
		@Override
		protected Builder getThis() { 
			// Every inherited setter returns this as THIS, so it must be this builder for chaining
			// to reach build.
			return this; 
		}
		
		/**
		 * Constructs an instance of this message using the set parameters.
		 * @return A instance of this message.
		 */
		public PingResultDto build() {
			return new PingResultDto(this);
		}
	}
}
