/*
 * Sends an AccessTokenDto under GET_USERNAME_ID and types the reply as UsernameIdResultDto. The
 * static builder() presets the message type and the result class, inherited setters supply the
 * token payload, and build() turns the builder into the request.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.account.AccessTokenDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.UsernameIdResultDto;

public class UsernameIdRequest extends ClientRequest<AccessTokenDto, UsernameIdResultDto>{

    public UsernameIdRequest(Builder builder) {
        super(builder);
    }

    /**
     * Sets the result class before the message type; both calls return the same Builder, so the
     * chain ends with it ready for the payload.
     */
    public static Builder builder(){
        return new Builder().resultDtoType(UsernameIdResultDto.class)
                .messageType(ServerMessages.GET_USERNAME_ID.name());
    }

    public static class Builder
            extends ClientRequest.Builder<AccessTokenDto, UsernameIdResultDto, Builder>{

        public Builder(){}

        /**
         * Returning the concrete Builder keeps inherited setters chainable up to build().
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public UsernameIdRequest build() {
            return new UsernameIdRequest(this);
        }
    }
}
