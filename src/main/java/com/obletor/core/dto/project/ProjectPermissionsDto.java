/*
 * Access data for one project: its id, its owner's id, its type and each member's permission
 * entry.
 */
package com.obletor.core.dto.project;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ProjectPermissionsDto {

    private final String projectId;
    private final String projectOwnerId;
    private final ProjectType projectType;
    // members by user id
    private final Map<String, MemberPermissionDto> projectMembers;
}
