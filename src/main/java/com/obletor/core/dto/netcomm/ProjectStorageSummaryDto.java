package com.obletor.core.dto.netcomm;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A project's storage size as a long.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class ProjectStorageSummaryDto {

    private final long size;

}
