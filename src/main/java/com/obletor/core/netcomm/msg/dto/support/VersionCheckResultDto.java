/*
 * Binds the generic retrieve-result message to a version check summary payload; the nested builder
 * inherits the shared setters from the base builder, and build() passes the builder up through the
 * constructor.
 */
package com.obletor.core.netcomm.msg.dto.support;

import com.obletor.core.dto.support.VersionCheckSummaryDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class VersionCheckResultDto extends RetrieveResultDto<VersionCheckSummaryDto> {

	
	public VersionCheckResultDto(Builder builder) {
		super(builder);
	}

	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder extends RetrieveResultDto.Builder<Builder, VersionCheckSummaryDto> {

		@Override
		protected Builder getThis() {
			return this;
		}

		public VersionCheckResultDto build() {
			return new VersionCheckResultDto(this);
		}
	}

}
