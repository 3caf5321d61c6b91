/*
 * Builds an UPDATE_USER_PROFILE request whose payload is a UserProfileDto and whose reply type is
 * UserProfileResultDto. createUpdateUserProfileRequest presets the tag and the result class.
 * Callers add the profile through inherited setters and call build() to get the finished request.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.account.UserProfileDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.UserProfileResultDto;

public class UpdateUserProfileRequest extends ClientRequest<UserProfileDto, UserProfileResultDto> {

    public UpdateUserProfileRequest(Builder builder) {
        super(builder);
    }

    /**
     * Sets the message type and result class up front, so callers only supply the payload;
     * building from a bare new Builder() leaves both unset.
     */
    public static Builder createUpdateUserProfileRequest(){
        return new Builder().messageType(ServerMessages.UPDATE_USER_PROFILE.name())
                .resultDtoType(UserProfileResultDto.class);
    }

    public static class Builder
            extends ClientRequest.Builder<UserProfileDto, UserProfileResultDto, Builder>{

        public Builder(){}

        /**
         * The self-type hook keeps the inherited setters returning this Builder, not the base
         * type.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public UpdateUserProfileRequest build() {
            return new UpdateUserProfileRequest(this);
        }
    }
}
