package com.obletor.core.dto.netcomm;

import com.obletor.core.dto.project.VersionStatusDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Opens a peer sync for a project, sending the requestor's version status. syncId is shared with
 * the matching response and end messages.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class ProjectPeerSyncRequestDto {

    private final String requestorId;
    private final long syncId;
    private final String projectId;
    private final VersionStatusDto versionStatus;
    private final boolean syncBackRequested;

}
