/*
 * One member's permission entry, with user id, username and membership status, stored per user in
 * ProjectPermissionsDto.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class MemberPermissionDto {

    private final String userId;
    private final String username;
    private final MemberStatus memberStatus;
}
