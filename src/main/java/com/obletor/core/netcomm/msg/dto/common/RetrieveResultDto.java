package com.obletor.core.netcomm.msg.dto.common;

/**
 * RETRIEVE RESULT DATA TRANSFER OBJECT CLASS.
 * This class represents data transfer object of result of attempting to retrieve information that may 
 * fail.
 * 
 * @param <R> - Type of resulting value if the retrieve operation is successful.
 */
public abstract class RetrieveResultDto<R> {
	
	/** Flag indicating if operation is successful or not. */
	private final boolean success;
	/** Resulting value if the operation is successful. */
	private final R resultValue;
	
	/**
	 * Constructs an instance of this message using the specified data from the provided builder.
	 * 
	 * @param builder - The builder from which this message is to be constructed.
	 */
	public RetrieveResultDto(Builder<?, R> builder) {
		// Both fields are read straight from the builder. If they were never set, they stay false
		// and null.
		this.success = builder.success;
		this.resultValue = builder.resultValue;
	}
	
	/**
	 * Gets a flag indicating if operation is successful or not.
	 * 
	 * @return - True if operation is successful; False otherwise.
	 */
	public boolean getSuccess() {
	    return success;
	}
	
	/**
	 * Gets the resulting value if the operation is successful.
	 * 
	 * @return - Resulting value if the operation is successful.
	 */
	public R getValue() {
	    return resultValue;
	}
	
	/**
     * Generic builder for constructing a <code>RetrieveResultDto</code> type object.
	 */
	public static abstract class Builder<B extends Builder<B, R>, R> {
		
		/** Flag indicating if operation is successful or not. */
		private boolean success;
		/** Resulting value if the operation is successful. */
		private R resultValue;
		/** Builder itself. */
		protected B THIS = getThis();
		
		/**
		 * Gets this builder.
		 * @return This builder.
		 */
		protected abstract B getThis();
		
		/**
		 * Sets the flag indicating if operation is successful or not.
		 * @param success - The flag indicating if operation is successful or not.
		 * @return This builder.
		 */
		public B success(boolean success) {
			this.success = success;
			// THIS is set by a field initializer that calls the subclass getThis before subclass
			// fields initialize, so overrides must return this and touch no state.
			return THIS;
		}
		
		/**
		 * Sets the resulting value if the operation is successful.
		 * @param resultValue - The resulting value if the operation is successful.
		 * @return This builder.
		 */
		public B value(R resultValue) {
			// No check links the value to success. A value may be set on a failure or left null on
			// a success.
			this.resultValue = resultValue;
			return THIS;
		}
	}
}
