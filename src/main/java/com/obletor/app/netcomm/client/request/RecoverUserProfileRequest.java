/*
 * Wraps a PasswordResetDto in a ClientRequest tagged RECOVER_USER_PROFILE, whose reply type is
 * UserProfileResultDto. builder() presets the tag and the result class, inherited setters add the
 * rest, and build() passes the builder to ClientRequest.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.account.PasswordResetDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.UserProfileResultDto;

public class RecoverUserProfileRequest extends ClientRequest<PasswordResetDto, UserProfileResultDto> {

    public RecoverUserProfileRequest(Builder builder) {
        super(builder);
    }

    /**
     * ResetPasswordRequest uses the same payload type, so the RECOVER_USER_PROFILE tag and the
     * result class are what set this request apart.
     */
    public static Builder builder(){
        return new Builder().resultDtoType(UserProfileResultDto.class)
                .messageType(ServerMessages.RECOVER_USER_PROFILE.name());
    }

    public static class Builder extends ClientRequest.Builder<PasswordResetDto, UserProfileResultDto, Builder>{

        public Builder(){};

        /**
         * The generic base calls this to return the concrete Builder from its setters.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public RecoverUserProfileRequest build() {
            return new RecoverUserProfileRequest(this);
        }
    }
}
