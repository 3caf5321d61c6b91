/*
 * Delivers a stored project invite response to the server through the shared ServerRequestDelivery
 * flow, which is given the server session and the invite response storage. sendMessage wraps the
 * member status DTO in an invite response message and returns the reply's success flag.
 * getFailureMessage identifies the project for logging.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.request.ProjectInviteResponseMessage;
import com.obletor.app.session.ServerSession;
import com.obletor.app.storage.messages.ProjectInviteResponseStorage;
import com.obletor.core.dto.project.ProjectMemberStatusDto;
import com.obletor.core.netcomm.msg.dto.common.SuccessResultDto;

@Singleton
public class ProjectInviteResponseDelivery extends ServerRequestDelivery<ProjectMemberStatusDto, SuccessResultDto> {
    private final ClientComm hostClient;

    @Inject
    public ProjectInviteResponseDelivery(ClientComm hostClient,
                                         ServerSession serverSession,
                                         ProjectInviteResponseStorage inviteResponseStorage) {
        super(serverSession, inviteResponseStorage);
        this.hostClient = hostClient;
    }

    @Override
    protected boolean sendMessage(ProjectMemberStatusDto dto) {
        ProjectInviteResponseMessage inviteResponseMessage = ProjectInviteResponseMessage.builder()
                .requestDto(dto)
                .build();
        SuccessResultDto sendRequest = hostClient.sendRequest(inviteResponseMessage);
        return sendRequest.getSuccess();
    }

    @Override
    protected String getFailureMessage(ProjectMemberStatusDto dto) {
        return String.format("Failure occurred while delivering invite response for projectId=%s", dto.getProjectId());
    }
}
