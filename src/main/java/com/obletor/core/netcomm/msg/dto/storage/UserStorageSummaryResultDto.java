/*
 * Binds the generic retrieve-result message to a user storage summary payload; the nested builder
 * inherits the shared setters from the base builder, and build() passes the builder up through the
 * constructor.
 */
package com.obletor.core.netcomm.msg.dto.storage;

import com.obletor.core.dto.netcomm.UserStorageSummaryDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class UserStorageSummaryResultDto extends RetrieveResultDto<UserStorageSummaryDto> {

	
	public UserStorageSummaryResultDto(Builder builder) {
		super(builder);
	}

	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder extends RetrieveResultDto.Builder<Builder, UserStorageSummaryDto> {

		@Override
		protected Builder getThis() {
			return this;
		}

		public UserStorageSummaryResultDto build() {
			return new UserStorageSummaryResultDto(this);
		}
	}
}
