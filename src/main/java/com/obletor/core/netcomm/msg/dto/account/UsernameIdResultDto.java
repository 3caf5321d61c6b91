package com.obletor.core.netcomm.msg.dto.account;

import com.obletor.core.dto.account.UsernameDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

/**
 * USERNAME ID RESULT DATA TRANSFER OBJECT CLASS.
 * This class represents data transfer object of result of attempting to retrieve the username 
 * associating from a user id.
 * If the attempt is successful, the resulting value of this message contains the username object 
 * corresponding to the user id.
 */
public class UsernameIdResultDto extends RetrieveResultDto<UsernameDto> {

	/**
	 * Constructs an instance of this message using the specified data from the provided builder.
	 * 
	 * @param builder - The builder from which this message is to be constructed.
	 */
	public UsernameIdResultDto(Builder builder) {
		// A failed lookup is expressed by success being false. The username value is then whatever
		// was set, or null if it was never set.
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
	 * Custom builder capable of building an object of type <code>UsernameIdResultDto</code> message 
	 * type.
	 */
	public static class Builder extends RetrieveResultDto.Builder<Builder, UsernameDto> {
		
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
		public UsernameIdResultDto build() {
			// Each call builds a new message from the current settings. The builder itself is not
			// reset.
			return new UsernameIdResultDto(this);
		}
	}
}
