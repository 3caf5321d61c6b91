/*
 * Defines the client request that carries a ProjectRestoreRequestDto and expects a
 * ProjectRestoreResultDto back, tagged with the PROJECT_RESTORE_REQUEST server message. Callers
 * get a preset builder from builder(), fill in the payload through inherited setters, then call
 * build(), which hands the builder to the ClientRequest constructor.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.netcomm.ProjectRestoreRequestDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.project.ProjectRestoreResultDto;

public class ProjectRestoreRequestMessage extends ClientRequest<ProjectRestoreRequestDto,ProjectRestoreResultDto> {

    public ProjectRestoreRequestMessage(ProjectRestoreRequestMessage.Builder builder) {
        super(builder);
    }

    /**
     * Sets the message type to the enum constant's name string and sets the result class; a
     * Builder made with new gets neither.
     */
    public static ProjectRestoreRequestMessage.Builder builder(){
        return new ProjectRestoreRequestMessage.Builder()
                .messageType(ServerMessages.PROJECT_RESTORE_REQUEST.name())
                .resultDtoType(ProjectRestoreResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<ProjectRestoreRequestDto,ProjectRestoreResultDto,Builder>{

        public Builder(){}

        /**
         * Returning the concrete Builder lets the inherited fluent setters keep this subtype, so
         * build() can still be called at the end of a chain.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public ProjectRestoreRequestMessage build(){
            return new ProjectRestoreRequestMessage(this);
        }
    }
}
