package com.obletor.core.netcomm.msg.dto.account;

import com.obletor.core.dto.account.UserProfileDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

import lombok.Getter;

/**
 * USER PROFILE RESULT DATA TRANSFER OBJECT CLASS.
 * This class represents data transfer object of result of attempting to perform a request related 
 * to user profile.
 * If the attempt is successful, the resulting value of this message contains the user profile result
 * data transfer object.
 */
@Getter
public class UserProfileResultDto extends RetrieveResultDto<UserProfileDto> {  

	/** Reason for failure for the request. */
	private final UserProfileResultReason failureReason;
	
	/**
	 * Constructs an instance of this message using the specified data from the provided builder.
	 * 
	 * @param builder - The builder from which this message is to be constructed.
	 */
	public UserProfileResultDto(Builder builder) {
		// The base fields are assigned first by super. The failure reason is then copied and stays
		// null if it was never set.
		super(builder);
		// The reason is stored independently of success, so a successful result may still carry a
		// reason and a failed one may have none.
		failureReason = builder.failureReason;
	}
	
	/**
	 * Gets a builder instance for constructing this message.
	 * @return A builder instance for constructing this message.
	 */
	public static Builder builder() {
		return new Builder();
	}
	
	/**
	 * Custom builder capable of building an object of type <code>UserProfileResultDto</code> message 
	 * type.
	 */
	public static class Builder extends RetrieveResultDto.Builder<Builder, UserProfileDto> {
		
		/** Reason for failure for the request. */
		private UserProfileResultReason failureReason;
		
		/**
		 * Gets this builder.
		 * @return This builder.
		 */
		@Override
		protected Builder getThis() { 
			return this; 
		}
		
		/**
		 * Sets the reason for failure for the request.
		 * @param failureReason - The reason for failure for the request.
		 * @return This builder.
		 */
		public Builder failureReason(UserProfileResultReason failureReason) {
			this.failureReason = failureReason;
			// THIS comes from getThis, which returns this builder, so this setter chains with the
			// inherited success and value setters.
			return THIS;
		}
		
		/**
		 * Constructs an instance of this message using the set parameters.
		 * @return A instance of this message.
		 */
		public UserProfileResultDto build() {
			return new UserProfileResultDto(this);
		}
	}
}
