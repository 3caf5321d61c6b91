/*
 * Describes the project data sync: a ProjectDataSyncRequestDto is sent under PROJECT_DATA_SYNC,
 * and ClientRequest parses the JSON reply into a ProjectDataSyncResultDto for the success
 * callback.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.project.ProjectDataSyncRequestDto;
import com.obletor.core.netcomm.msg.dto.project.ProjectDataSyncResultDto;

public class ProjectDataSyncMessage extends ClientRequest<ProjectDataSyncRequestDto, ProjectDataSyncResultDto> {

    public ProjectDataSyncMessage(Builder builder) {
        super(builder);
    }

    /**
     * Returns a builder with the message type and result class already set; the caller still adds
     * the sync DTO and optional callbacks before build().
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.PROJECT_DATA_SYNC.name())
                .resultDtoType(ProjectDataSyncResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<ProjectDataSyncRequestDto, ProjectDataSyncResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public ProjectDataSyncMessage build() {
            return new ProjectDataSyncMessage(this);
        }
    }
}
