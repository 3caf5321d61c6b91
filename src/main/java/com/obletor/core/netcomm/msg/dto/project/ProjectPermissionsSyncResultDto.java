/*
 * Wraps a ProjectPermissionsDto in a RetrieveResultDto. SharedProjectPermissionsSyncResultDto uses
 * the same payload type, but the two classes are distinct and one cannot stand in for the other.
 */
package com.obletor.core.netcomm.msg.dto.project;

import com.obletor.core.dto.project.ProjectPermissionsDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class ProjectPermissionsSyncResultDto extends RetrieveResultDto<ProjectPermissionsDto> {

    public ProjectPermissionsSyncResultDto(ProjectPermissionsSyncResultDto.Builder builder) {
        super(builder);
    }

    public static ProjectPermissionsSyncResultDto.Builder builder() {
        return new ProjectPermissionsSyncResultDto.Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<ProjectPermissionsSyncResultDto.Builder, ProjectPermissionsDto> {
        @Override
        protected ProjectPermissionsSyncResultDto.Builder getThis() {
            // Returns this so that chained calls keep this concrete Builder type.
            return this;
        }
        public ProjectPermissionsSyncResultDto build() {
            return new ProjectPermissionsSyncResultDto(this);
        }
    }

}
