/*
 * Lists the software license and storage subscription products on offer. Neither list is
 * @Singular, so either can be null if never set.
 */
package com.obletor.core.dto.license;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class LicenseProductsDto {

    private final List<SoftwareLicenseProductDto> softwareProducts;
    private final List<StorageSubscriptionProductDto> storageProducts;

}
