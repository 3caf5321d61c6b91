/*
 * Starts a user connection by sending a UserConnectRequestDto under USER_CONNECT_REQUEST, with
 * UserConnectRequestResultDto as the reply type. The accept and decline requests share that reply
 * type but carry a ConnectInviteDto instead. builder() presets the tag and the result class, and
 * build() turns the filled builder into the request.
 */
package com.obletor.app.netcomm.client.request.connect;

import com.obletor.app.netcomm.client.request.ClientRequest;
import com.obletor.core.dto.connect.UserConnectRequestDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.connect.UserConnectRequestResultDto;

public class UserConnectRequest extends ClientRequest<UserConnectRequestDto, UserConnectRequestResultDto> {

    public UserConnectRequest(Builder builder) {
        super(builder);
    }

    /**
     * Sets the message type from the enum constant's name and sets the result class, so a caller
     * only needs to add the UserConnectRequestDto.
     */
    public static Builder builder(){
        return new Builder()
                .messageType(ServerMessages.USER_CONNECT_REQUEST.name())
                .resultDtoType(UserConnectRequestResultDto.class);
    }

    public static class Builder
            extends ClientRequest.Builder<UserConnectRequestDto, UserConnectRequestResultDto, Builder>{

        public Builder(){}

        /**
         * Returning the concrete Builder keeps inherited setters chainable through to build().
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public UserConnectRequest build() {
            return new UserConnectRequest(this);
        }
    }
}
