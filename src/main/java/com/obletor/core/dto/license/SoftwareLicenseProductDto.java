package com.obletor.core.dto.license;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A purchasable software license: product id, license type and an exact BigDecimal price.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class SoftwareLicenseProductDto {

    private final String id;
    private final SoftwareLicenseType type;
    private final BigDecimal price;

}
