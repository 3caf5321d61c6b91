package com.obletor.core.netcomm.msg.dto.account;

import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

/**
 * VERIFICATION TOKEN RESULT DATA TRANSFER OBJECT CLASS.
 * This class represents data transfer object of result of attempting to generate a token for
 * account verification if the email in the request has yet to be verified.
 */
public class VerificationTokenResultDto extends RetrieveResultDto<String> {
	
	/**
	 * Constructs an instance of this message using the specified data from the provided builder.
	 * 
	 * @param builder - The builder from which this message is to be constructed.
	 */
	public VerificationTokenResultDto(Builder builder) {
		// With no token set the value is null. A failed attempt therefore reads as success false
		// with a null token.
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
	 * Custom builder capable of building an object of type <code>VerificationTokenResultDto</code> 
	 * message type.
	 */
	public static class Builder extends RetrieveResultDto.Builder<Builder, String> {
		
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
		public VerificationTokenResultDto build() {
			// Each call creates a separate message, so reusing the builder after changing fields
			// gives a different result.
			return new VerificationTokenResultDto(this);
		}
	}

}
