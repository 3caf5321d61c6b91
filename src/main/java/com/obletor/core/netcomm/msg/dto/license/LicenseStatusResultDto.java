/*
 * Pairs a LicenseStatusDto payload with the RetrieveResultDto base. The nested Builder is
 * self-typed, so chained base-builder calls return this subclass's Builder.
 */
package com.obletor.core.netcomm.msg.dto.license;

import com.obletor.core.dto.license.LicenseStatusDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class LicenseStatusResultDto extends RetrieveResultDto<LicenseStatusDto> {

    public LicenseStatusResultDto(LicenseStatusResultDto.Builder builder) {
        super(builder);
    }

    public static LicenseStatusResultDto.Builder builder() {
        return new LicenseStatusResultDto.Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<LicenseStatusResultDto.Builder, LicenseStatusDto> {
        @Override
        protected LicenseStatusResultDto.Builder getThis() {
            return this;
        }
        /**
         * Each call constructs a new result and passes the builder itself to the base constructor.
         */
        public LicenseStatusResultDto build() {
            return new LicenseStatusResultDto(this);
        }
    }

}
