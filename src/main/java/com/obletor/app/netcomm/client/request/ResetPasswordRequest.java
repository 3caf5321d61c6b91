/*
 * Builds a RESET_PASSWORD request that carries a PasswordResetDto and names ResetPasswordResultDto
 * as its reply type. The factory here is createResetPasswordRequest, not builder(). Its preset
 * Builder is filled through inherited setters and finished with build().
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.account.PasswordResetDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.ResetPasswordResultDto;

public class ResetPasswordRequest extends ClientRequest<PasswordResetDto, ResetPasswordResultDto>{

    public ResetPasswordRequest(Builder builder) {
        super(builder);
    }

    /**
     * The message type is the enum constant's name(), so renaming RESET_PASSWORD changes the
     * stored type string.
     */
    public static Builder createResetPasswordRequest(){
        return new Builder().messageType(ServerMessages.RESET_PASSWORD.name())
                .resultDtoType(ResetPasswordResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<PasswordResetDto, ResetPasswordResultDto, Builder>{

        public Builder(){}

        @Override
        protected Builder getThis() {
            return this;
        }

        /**
         * Hands the filled builder to the ClientRequest constructor through this subclass's
         * constructor.
         */
        public ResetPasswordRequest build() {
            return new ResetPasswordRequest(this);
        }
    }
}
