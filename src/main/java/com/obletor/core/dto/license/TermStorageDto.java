package com.obletor.core.dto.license;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Storage bought for a fixed term: size, term length in days and purchase time.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class TermStorageDto {

    private final int gigabytes;
    private final int termDays;
    private final long purchaseTimestamp;

}
