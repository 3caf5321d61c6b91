package com.obletor.core.netcomm.msg.dto.account;

import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

/**
 * RESET PASSWORD RESULT DATA TRANSFER OBJECT CLASS.
 * This class represents data transfer object of result of attempting to reset the password of a user.
 * If the attempt is successful, the resulting value of this message will contain a new session 
 * representing the user log in session with the newly reset password.
 */
public class ResetPasswordResultDto extends RetrieveResultDto<SessionDto> {

	/**
	 * Constructs an instance of this message using the specified data from the provided builder.
	 * 
	 * @param builder - The builder from which this message is to be constructed.
	 */
	public ResetPasswordResultDto(Builder builder) {
		// Unset fields keep the builder defaults, false and null, so an empty builder describes a
		// failed reset with no session.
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
	 * Custom builder capable of building an object of type <code>ResetPasswordResultDto</code> 
	 * message type.
	 */
	public static class Builder extends RetrieveResultDto.Builder<Builder, SessionDto> {
		
		/**
		 * Gets this builder.
		 * @return This builder.
		 */
		@Override
		protected Builder getThis() { 
			// THIS in the base builder is filled from this method during construction, so it must
			// not depend on fields of this class.
			return this; 
		}
		
		/**
		 * Constructs an instance of this message using the set parameters.
		 * @return A instance of this message.
		 */
		public ResetPasswordResultDto build() {
			return new ResetPasswordResultDto(this);
		}
	}
}
