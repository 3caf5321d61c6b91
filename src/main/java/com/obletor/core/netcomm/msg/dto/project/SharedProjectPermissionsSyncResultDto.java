/*
 * Wraps a ProjectPermissionsDto in a RetrieveResultDto, the same payload as
 * ProjectPermissionsSyncResultDto. As a separate class it keeps the two results apart by type,
 * even though their builders accept identical payloads.
 */
package com.obletor.core.netcomm.msg.dto.project;

import com.obletor.core.dto.project.ProjectPermissionsDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class SharedProjectPermissionsSyncResultDto extends RetrieveResultDto<ProjectPermissionsDto> {

    public SharedProjectPermissionsSyncResultDto(SharedProjectPermissionsSyncResultDto.Builder builder) {
        super(builder);
    }

    public static SharedProjectPermissionsSyncResultDto.Builder builder() {
        return new SharedProjectPermissionsSyncResultDto.Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<SharedProjectPermissionsSyncResultDto.Builder, ProjectPermissionsDto> {
        @Override
        protected SharedProjectPermissionsSyncResultDto.Builder getThis() {
            // Satisfies the self-typed base builder, so chained calls return this Builder and end
            // in this class's build().
            return this;
        }
        public SharedProjectPermissionsSyncResultDto build() {
            return new SharedProjectPermissionsSyncResultDto(this);
        }
    }

}
