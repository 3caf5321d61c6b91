/*
 * Carries a ConnectInvitesDto as the payload of a RetrieveResultDto. Callers get the nested
 * Builder from builder(), set values through the base builder's methods, and then call build().
 */
package com.obletor.core.netcomm.msg.dto.connect;

import com.obletor.core.dto.message.ConnectInvitesDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class ConnectInvitesResultDto extends RetrieveResultDto<ConnectInvitesDto> {

    public ConnectInvitesResultDto(ConnectInvitesResultDto.Builder builder) {
        super(builder);
    }

    public static ConnectInvitesResultDto.Builder builder() {
        return new ConnectInvitesResultDto.Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<ConnectInvitesResultDto.Builder, ConnectInvitesDto> {
        @Override
        protected ConnectInvitesResultDto.Builder getThis() {
            return this;
        }
        public ConnectInvitesResultDto build() {
            return new ConnectInvitesResultDto(this);
        }
    }

}
