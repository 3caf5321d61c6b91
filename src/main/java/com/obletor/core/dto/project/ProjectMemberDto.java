/*
 * A project member entity with username and membership status; accept passes it to the visitor's
 * member overload.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ProjectMemberDto extends ProjectEntityDto {

    private final String username;
    private final MemberStatus status;

    public void accept(ProjectDtoVisitor visitor) {
        visitor.visit(this);
    }
}
