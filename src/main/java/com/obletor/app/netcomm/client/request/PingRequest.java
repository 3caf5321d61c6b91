/*
 * Describes the HTTP ping: a PingDto is sent under HTTP_PING_REQUEST, and ClientRequest parses the
 * reply into a PingResultDto.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.common.PingResultDto;

public class PingRequest extends ClientRequest<PingDto, PingResultDto> {

    public PingRequest(Builder builder) {
        super(builder);
    }

    /**
     * Fixes the message type and result class; the caller sets the PingDto and any callbacks, then
     * calls build().
     */
    public static Builder createPingRequest() {
        return new Builder()
                .messageType(ServerMessages.HTTP_PING_REQUEST.name())
                .resultDtoType(PingResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<PingDto, PingResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public PingRequest build() {
            return new PingRequest(this);
        }
    }
}
