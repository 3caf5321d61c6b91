package com.obletor.core.dto.netcomm;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Per-project storage summaries; the list may be null if never set.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class UserStorageSummaryDto {

    private final List<ProjectStorageSummaryDto> projectStorageSummaries;

}
