/*
 * Describes the account creation call: a CreateUserAccountDto is sent under the
 * CREATE_USER_ACCOUNT message type, and ClientRequest parses the reply into a
 * UserProfileResultDto.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.account.CreateUserAccountDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.UserProfileResultDto;

public class CreateAccountRequest extends ClientRequest<CreateUserAccountDto, UserProfileResultDto> {

    public CreateAccountRequest(Builder builder) {
        super(builder);
    }

    /**
     * Returns a builder with the message type and result class already set; the caller adds the
     * account DTO and callbacks, then calls build().
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.CREATE_USER_ACCOUNT.name())
                .resultDtoType(UserProfileResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<CreateUserAccountDto, UserProfileResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public CreateAccountRequest build() {
            return new CreateAccountRequest(this);
        }
    }
}
