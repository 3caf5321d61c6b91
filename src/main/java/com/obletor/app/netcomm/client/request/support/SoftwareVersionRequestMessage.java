/*
 * Defines the client request that asks the server about software versions. Its first type argument
 * is SoftwareStatusDto, and builder() presets the message name and VersionCheckResultDto as the
 * reply class.
 */
package com.obletor.app.netcomm.client.request.support;

import com.obletor.app.netcomm.client.request.ClientRequest;
import com.obletor.core.dto.support.SoftwareStatusDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.support.VersionCheckResultDto;

public class SoftwareVersionRequestMessage extends ClientRequest<SoftwareStatusDto, VersionCheckResultDto> {

    public SoftwareVersionRequestMessage(Builder builder) {
        super(builder);
    }

    /**
     * The message type is the SOFTWARE_VERSION_REQUEST enum constant's name, so it changes if that
     * constant is renamed.
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.SOFTWARE_VERSION_REQUEST.name())
                .resultDtoType(VersionCheckResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<SoftwareStatusDto, VersionCheckResultDto, Builder> {
        /**
         * Returning this lets inherited setters keep this subclass type, so build() stays
         * reachable in a chain.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public SoftwareVersionRequestMessage build() {
            return new SoftwareVersionRequestMessage(this);
        }
    }
}
