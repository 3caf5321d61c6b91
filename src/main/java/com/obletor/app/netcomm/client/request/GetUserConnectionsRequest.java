/*
 * Describes the call that fetches user connections: a plain String payload goes out under
 * GET_USER_CONNECTIONS, and ClientRequest parses the reply into a UserConnectionsResultDto.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.connect.UserConnectionsResultDto;

public class GetUserConnectionsRequest extends ClientRequest<String, UserConnectionsResultDto> {

    public GetUserConnectionsRequest(Builder builder) {
        super(builder);
    }

    /**
     * Fixes the message type and result class; the caller still sets the String payload and any
     * callbacks before build().
     */
    public static Builder createGetUserConnectionsRequest() {
        return new Builder()
                .messageType(ServerMessages.GET_USER_CONNECTIONS.name())
                .resultDtoType(UserConnectionsResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<String, UserConnectionsResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public GetUserConnectionsRequest build() {
            return new GetUserConnectionsRequest(this);
        }
    }
}
