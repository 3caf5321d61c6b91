package com.obletor.core.netcomm.msg.dto.common;

/**
 * SUCCESS RESULT DATA TRANSFER OBJECT CLASS.
 * This class represents the data transfer object of the result for a request that only results in 
 * success or fail.
 * This requests that may use this data transfer object as results include persist, delete, and boolean
 * retrieve results.
 */
public class SuccessResultDto extends RetrieveResultDto<Boolean> {
	
	/**
	 * Constructs an instance of this message using the specified data from the provided builder.
	 * 
	 * @param builder - The builder from which this message is to be constructed.
	 */
	public SuccessResultDto(Builder builder) {
		// The Boolean value is separate from the success flag and may be null when only success is
		// set.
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
	 * Custom builder capable of building an object of type <code>SuccessResultDto</code> message type.
	 */
	public static class Builder extends RetrieveResultDto.Builder<Builder, Boolean> {
		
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
		public SuccessResultDto build() {
			// Each call returns a new message, and the builder keeps its settings for reuse.
			return new SuccessResultDto(this);
		}
	}
}
