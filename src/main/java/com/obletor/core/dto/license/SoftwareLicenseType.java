package com.obletor.core.dto.license;

/**
 * Software license tiers, also carried by SoftwareLicenseProductDto.
 */
public enum SoftwareLicenseType {
    FREE,
    STANDARD;
}
