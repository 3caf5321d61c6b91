/*
 * Binds the generic retrieve-result message to a user logs upload summary payload; the nested
 * builder inherits the shared setters from the base builder, and build() passes the builder up
 * through the constructor.
 */
package com.obletor.core.netcomm.msg.dto.support;

import com.obletor.core.dto.netcomm.UserLogsUploadSummaryDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class UserLogsUploadResultDto extends RetrieveResultDto<UserLogsUploadSummaryDto> {

	
	public UserLogsUploadResultDto(Builder builder) {
		super(builder);
	}

	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder extends RetrieveResultDto.Builder<Builder, UserLogsUploadSummaryDto> {

		@Override
		protected Builder getThis() {
			return this;
		}

		public UserLogsUploadResultDto build() {
			return new UserLogsUploadResultDto(this);
		}
	}

}
