/*
 * Describes the account login call: an AccountLoginRequestDto is sent under the ACCOUNT_LOGIN
 * message type, and ClientRequest parses the JSON reply into an AccountLoginResultDto.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.AccountLoginRequestDto;
import com.obletor.core.netcomm.msg.dto.account.AccountLoginResultDto;

public class AccountLoginRequest extends ClientRequest<AccountLoginRequestDto, AccountLoginResultDto> {

    public AccountLoginRequest(Builder builder) {
        super(builder);
    }

    /**
     * Sets the message type and result class ahead of time; the caller still supplies the login
     * DTO and optional callbacks, then calls build().
     */
    public static Builder createAccountLoginRequest() {
        return new Builder()
                .messageType(ServerMessages.ACCOUNT_LOGIN.name())
                .resultDtoType(AccountLoginResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<AccountLoginRequestDto, AccountLoginResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public AccountLoginRequest build() {
            return new AccountLoginRequest(this);
        }
    }
}
