package com.obletor.core.netcomm.msg.dto.account;

import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

/**
 * CHANGE PASSWORD RESULT DATA TRANSFER OBJECT CLASS.
 * This class represents data transfer object of result of attempt to change the password of a user.
 * If the attempt is successful, the resulting value of this message contains the session of the 
 * user whose password has been changed.
 */
public class ChangePasswordResultDto extends RetrieveResultDto<SessionDto> {

	/**
	 * Constructs an instance of this message using the specified data from the provided builder.
	 * 
	 * @param builder - The builder from which this message is to be constructed.
	 */
	public ChangePasswordResultDto(Builder builder) {
		// Nothing ties success to the value, so a successful result may still carry a null
		// session.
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
	 * Custom builder capable of building an object of type <code>ChangePasswordResultDto</code> 
	 * message type.
	 */
	public static class Builder extends RetrieveResultDto.Builder<Builder, SessionDto> {
		
		/**
		 * Gets this builder.
		 * @return This builder.
		 */
		@Override
		protected Builder getThis() { 
			return this; 
		}
		
		/**
		 * Constructs an instance of this message using the set parameters.
		 * @return A instance of this message.
		 */
		public ChangePasswordResultDto build() {
			// Each call yields a new message from the builder's current settings, so one builder
			// can produce several results.
			return new ChangePasswordResultDto(this);
		}
	}

}
