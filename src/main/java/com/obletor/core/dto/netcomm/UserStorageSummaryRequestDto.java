package com.obletor.core.dto.netcomm;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Requests a storage summary for one requestor.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class UserStorageSummaryRequestDto {

    private final String requestorId;

}
