/*
 * Describes the access-token call: a UsernameDto goes out under the ACCESS_TOKEN_REQUEST message
 * type, and ClientRequest parses the JSON reply into an AccessTokenResultDto.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.account.UsernameDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.AccessTokenResultDto;

public class AccessTokenRequest extends ClientRequest<UsernameDto, AccessTokenResultDto> {

    public AccessTokenRequest(Builder builder) {
        super(builder);
    }

    /**
     * Presets the message type and result class, so callers only add the UsernameDto and any
     * callbacks before calling build().
     */
    public static Builder createAccessTokenRequest() {
        return new Builder()
                .messageType(ServerMessages.ACCESS_TOKEN_REQUEST.name())
                .resultDtoType(AccessTokenResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<UsernameDto, AccessTokenResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public AccessTokenRequest build() {
            return new AccessTokenRequest(this);
        }
    }
}
