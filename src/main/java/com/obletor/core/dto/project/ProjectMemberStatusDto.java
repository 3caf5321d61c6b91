/*
 * Pairs a project and a user with that user's membership status.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ProjectMemberStatusDto {

    private final String projectId;
    private final String userId;
    private final MemberStatus memberStatus;
}
