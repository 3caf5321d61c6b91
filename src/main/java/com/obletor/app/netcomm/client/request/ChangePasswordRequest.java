/*
 * Describes the password change call: a PasswordChangeDto goes out under the CHANGE_PASSWORD
 * message type, and ClientRequest parses the reply into a ChangePasswordResultDto.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.account.PasswordChangeDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.ChangePasswordResultDto;

public class ChangePasswordRequest extends ClientRequest<PasswordChangeDto, ChangePasswordResultDto> {

    public ChangePasswordRequest(Builder builder) {
        super(builder);
    }

    /**
     * Returns a builder with the message type and result class already fixed; add the
     * PasswordChangeDto and any callbacks, then call build().
     */
    public static Builder createChangePasswordRequest() {
        return new Builder()
                .messageType(ServerMessages.CHANGE_PASSWORD.name())
                .resultDtoType(ChangePasswordResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<PasswordChangeDto, ChangePasswordResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public ChangePasswordRequest build() {
            return new ChangePasswordRequest(this);
        }
    }
}
