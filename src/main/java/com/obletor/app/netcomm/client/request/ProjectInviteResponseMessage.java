/*
 * Describes answering a project invite: a ProjectMemberStatusDto goes out under
 * PROJECT_INVITE_RESPONSE, and the reply is parsed into a SuccessResultDto. It uses the same
 * payload and result types as the invite request.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.project.ProjectMemberStatusDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.common.SuccessResultDto;

public class ProjectInviteResponseMessage extends ClientRequest<ProjectMemberStatusDto, SuccessResultDto> {

    public ProjectInviteResponseMessage(Builder builder) {
        super(builder);
    }

    /**
     * Fixes the message type and result class; the caller supplies the member status DTO and
     * callbacks, then calls build().
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.PROJECT_INVITE_RESPONSE.name())
                .resultDtoType(SuccessResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<ProjectMemberStatusDto, SuccessResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public ProjectInviteResponseMessage build() {
            return new ProjectInviteResponseMessage(this);
        }
    }
}
