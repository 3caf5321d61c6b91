/*
 * Ends a peer sync, identified by the same requestor, sync id and project as its request.
 */
package com.obletor.core.dto.netcomm;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ProjectPeerSyncEndDto {

    private final String requestorId;
    private final long syncId;
    private final String projectId;

}
