/*
 * Asks for a user profile with a plain String payload under GET_USER_PROFILE, and types the reply
 * as UserProfileResultDto. createUserProfileRequest presets the tag and the result class, and
 * build() hands the builder to ClientRequest.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.UserProfileResultDto;

public class UserProfileRequest extends ClientRequest<String, UserProfileResultDto> {

    public UserProfileRequest(Builder builder) {
        super(builder);
    }

    /**
     * The payload is a bare String, with no DTO, so callers set it directly through the inherited
     * builder setters.
     */
    public static Builder createUserProfileRequest(){
        return new Builder().resultDtoType(UserProfileResultDto.class)
                .messageType(ServerMessages.GET_USER_PROFILE.name());
    }

    public static class Builder extends ClientRequest.Builder<String, UserProfileResultDto, Builder>{

        public Builder(){}

        /**
         * Gives the base builder the concrete type for its fluent returns.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public UserProfileRequest build() {
            return new UserProfileRequest(this);
        }
    }
}
