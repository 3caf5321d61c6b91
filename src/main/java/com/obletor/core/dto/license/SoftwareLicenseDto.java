package com.obletor.core.dto.license;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Wraps only the software license type.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class SoftwareLicenseDto {

    private final SoftwareLicenseType type;

}
