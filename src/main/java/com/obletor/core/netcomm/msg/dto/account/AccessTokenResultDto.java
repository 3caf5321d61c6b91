package com.obletor.core.netcomm.msg.dto.account;

import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

/**
 * ACCESS TOKEN RESULT DATA TRANSFER OBJECT CLASS.
 * This class represents data transfer object of result of attempting to generate an access token.
 * If the attempt is successful, the resulting value of this message is the access token.
 */
public class AccessTokenResultDto extends RetrieveResultDto<String> {

	/**
	 * Constructs an instance of this message using the specified data from the provided builder.
	 * 
	 * @param builder - The builder from which this message is to be constructed.
	 */
	public AccessTokenResultDto(AccessTokenResultDto.Builder builder) {
		// Only success and value are copied. A builder with neither set gives a failed result
		// whose token is null.
		super(builder);
	}
	
	/**
	 * Gets a builder instance for constructing this message.
	 * @return A builder instance for constructing this message.
	 */
	public static AccessTokenResultDto.Builder builder() {
		return new AccessTokenResultDto.Builder();
	}
	
	/**
	 * Custom builder capable of building an object of type <code>AccessTokenResultDto</code> message type.
	 */
	public static class Builder extends RetrieveResultDto.Builder<AccessTokenResultDto.Builder, String> {
		
		/**
		 * Gets this builder.
		 * @return This builder.
		 */
		@Override protected AccessTokenResultDto.Builder getThis() {
			// This runs from the base builder's field initializer before this class's fields
			// exist, so it must return this and read no state.
			return this;
		}
		
		/**
		 * Constructs an instance of this message using the set parameters.
		 * @return A instance of this message.
		 */
		public AccessTokenResultDto build() {
			return new AccessTokenResultDto(this);
		}
	}
}
