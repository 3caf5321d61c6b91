/*
 * Declines a connect invite by sending a ConnectInviteDto under USER_CONNECT_DECLINE, with
 * UserConnectRequestResultDto as the reply type. It mirrors UserConnectAccept except for the
 * message tag. builder() presets the tag and the result class, and build() hands the builder to
 * ClientRequest.
 */
package com.obletor.app.netcomm.client.request.connect;

import com.obletor.app.netcomm.client.request.ClientRequest;
import com.obletor.core.dto.message.ConnectInviteDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.connect.UserConnectRequestResultDto;

public class UserConnectDecline extends ClientRequest<ConnectInviteDto, UserConnectRequestResultDto> {

    public UserConnectDecline(Builder builder) {
        super(builder);
    }

    /**
     * The USER_CONNECT_DECLINE name is the only value that separates this request from an accept
     * with the same invite payload.
     */
    public static Builder builder(){
        return new Builder()
                .messageType(ServerMessages.USER_CONNECT_DECLINE.name())
                .resultDtoType(UserConnectRequestResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<ConnectInviteDto, UserConnectRequestResultDto, Builder>{

        public Builder(){}

        /**
         * Self-type hook for the generic base builder's chained setters.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public UserConnectDecline build() {
            return new UserConnectDecline(this);
        }
    }
}
