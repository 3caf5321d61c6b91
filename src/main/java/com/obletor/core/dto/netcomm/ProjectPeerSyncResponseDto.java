package com.obletor.core.dto.netcomm;

import com.obletor.core.compare.VersionComparisonDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Answers a peer sync request: it echoes the requestor, syncId and project, and adds a success
 * flag and a version comparison.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class ProjectPeerSyncResponseDto {

    private final String requestorId;
    private final long syncId;
    private final String projectId;
    private final boolean success;
    private final VersionComparisonDto versionComparison;

}
