/*
 * Describes the project permissions sync: a ProjectPermissionsDto is sent under
 * PROJECT_PERMISSIONS_SYNC, and ClientRequest parses the JSON reply into a
 * ProjectPermissionsSyncResultDto before handing it to the success callback.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.project.ProjectPermissionsDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.project.ProjectPermissionsSyncResultDto;

public class ProjectPermissionsSyncMessage extends ClientRequest<ProjectPermissionsDto, ProjectPermissionsSyncResultDto> {

    public ProjectPermissionsSyncMessage(Builder builder) {
        super(builder);
    }

    /**
     * Returns a builder with the message type and result class already fixed; the caller adds the
     * permissions DTO and any success or error callbacks, then calls build().
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.PROJECT_PERMISSIONS_SYNC.name())
                .resultDtoType(ProjectPermissionsSyncResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<ProjectPermissionsDto, ProjectPermissionsSyncResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public ProjectPermissionsSyncMessage build() {
            return new ProjectPermissionsSyncMessage(this);
        }
    }
}
