package com.obletor.core.netcomm.msg.dto.account;

import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

/**
 * ACCOUNT LOGIN RESULT DATA TRANSFER OBJECT CLASS.
 * This class represents data transfer object of result of attempting to log into an account.
 * If the attempt is successful, the resulting value of this message will contain a login summary 
 * containing login details.
 */
public class AccountLoginResultDto extends RetrieveResultDto<AccountLoginSummaryDto> {
	
	/**
	 * Constructs an instance of this message using the specified data from the provided builder.
	 * 
	 * @param builder - The builder from which this message is to be constructed.
	 */
	public AccountLoginResultDto(Builder builder) {
		// The summary is kept by reference, so changes made later to that same object show through
		// this message.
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
	 * Custom builder capable of building an object of type <code>AccountLoginResultDto</code> message type.
	 */
	public static class Builder extends RetrieveResultDto.Builder<Builder, AccountLoginSummaryDto> {
		
		/**
		 * Gets this builder.
		 * @return This builder.
		 */
		@Override
		protected Builder getThis() { 
			// This fills THIS while the base builder is still being constructed. Returning
			// anything but this would make every chained setter return the wrong builder.
			return this; 
		}
		
		/**
		 * Constructs an instance of this message using the set parameters.
		 * @return A instance of this message.
		 */
		public AccountLoginResultDto build() {
			return new AccountLoginResultDto(this);
		}
	}
}
