/*
 * Requests an email verification token under EMAIL_VERIFICATION_TOKEN_REQUEST, with a String
 * payload and VerificationTokenResultDto as the reply type. Unlike its sibling requests, it sits
 * in the account subpackage, so it imports ClientRequest explicitly. builder() presets the tag and
 * the result class, and build() wraps the builder.
 */
package com.obletor.app.netcomm.client.request.account;

import com.obletor.app.netcomm.client.request.ClientRequest;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.VerificationTokenResultDto;

public class VerificationTokenRequest
        extends ClientRequest<String,VerificationTokenResultDto> {

    public VerificationTokenRequest(Builder builder) {
        super(builder);
    }

    /**
     * Sets the message type first and the result class second, so a caller only has to add the
     * String payload.
     */
    public static Builder builder(){
        return new Builder().messageType(ServerMessages.EMAIL_VERIFICATION_TOKEN_REQUEST.name())
                .resultDtoType(VerificationTokenResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<String,VerificationTokenResultDto,Builder>{

        public Builder(){}

        /**
         * The self-type override keeps inherited setters returning this Builder.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public VerificationTokenRequest build() {
            return new VerificationTokenRequest(this);
        }
    }
}
