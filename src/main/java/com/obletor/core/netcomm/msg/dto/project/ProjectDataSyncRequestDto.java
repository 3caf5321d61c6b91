package com.obletor.core.netcomm.msg.dto.project;

import com.obletor.core.dto.project.AudioProjectDto;

import java.util.Set;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * addSyncMemberId adds one id per call; duplicates collapse in the Set, and adding none yields an
 * empty set.
 */
@Getter
@SuperBuilder
public class ProjectDataSyncRequestDto {

    // Initiator of the request
    private final String requestorId;

    // The audio project.
    private final AudioProjectDto audioProject;

    // Ids of the members that the data should be synced to.
    @Singular("addSyncMemberId")
    private final Set<String> syncMemberIds;

}
