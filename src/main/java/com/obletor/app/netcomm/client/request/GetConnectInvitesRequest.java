/*
 * Describes the call that fetches connect invites: a plain String payload goes out under
 * GET_CONNECT_INVITES, and ClientRequest parses the reply into a ConnectInvitesResultDto.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.connect.ConnectInvitesResultDto;

public class GetConnectInvitesRequest extends ClientRequest<String, ConnectInvitesResultDto> {

    public GetConnectInvitesRequest(Builder builder) {
        super(builder);
    }

    /**
     * Fixes the message type and result class; the caller still sets the String payload and any
     * callbacks before build().
     */
    public static Builder createGetConnectInvitesRequest() {
        return new Builder()
                .messageType(ServerMessages.GET_CONNECT_INVITES.name())
                .resultDtoType(ConnectInvitesResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<String, ConnectInvitesResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public GetConnectInvitesRequest build() {
            return new GetConnectInvitesRequest(this);
        }
    }
}
