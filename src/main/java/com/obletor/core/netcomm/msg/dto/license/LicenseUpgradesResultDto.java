/*
 * Holds a LicenseProductsDto as the payload of a RetrieveResultDto. The static builder() starts a
 * nested Builder, and build() turns that Builder into the result.
 */
package com.obletor.core.netcomm.msg.dto.license;

import com.obletor.core.dto.license.LicenseProductsDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class LicenseUpgradesResultDto extends RetrieveResultDto<LicenseProductsDto> {

    public LicenseUpgradesResultDto(LicenseUpgradesResultDto.Builder builder) {
        super(builder);
    }

    public static LicenseUpgradesResultDto.Builder builder() {
        return new LicenseUpgradesResultDto.Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<LicenseUpgradesResultDto.Builder, LicenseProductsDto> {
        @Override
        protected LicenseUpgradesResultDto.Builder getThis() {
            // The override lets the base builder's chained methods return this concrete Builder,
            // so build() stays reachable at the end of a chain.
            return this;
        }
        public LicenseUpgradesResultDto build() {
            return new LicenseUpgradesResultDto(this);
        }
    }

}
