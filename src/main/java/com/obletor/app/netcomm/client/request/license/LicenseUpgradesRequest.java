/*
 * Defines the client request for the upgrades the user can still buy. builder() presets the server
 * message name and the class the reply is read into, so a caller chains any further base-builder
 * settings and then calls build().
 */
package com.obletor.app.netcomm.client.request.license;

import com.obletor.app.netcomm.client.request.ClientRequest;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.license.LicenseUpgradesResultDto;

/**
 * Retrieve the upgrade information about subscriptions and purchases the user can still make to
 * increase their user tier.
 */
public class LicenseUpgradesRequest extends ClientRequest<String, LicenseUpgradesResultDto> {

    public LicenseUpgradesRequest(Builder builder) {
        super(builder);
    }

    /**
     * Starts each builder with the LICENSE_UPGRADES_REQUEST enum constant's name as the message
     * type and LicenseUpgradesResultDto as the reply class.
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.LICENSE_UPGRADES_REQUEST.name())
                .resultDtoType(LicenseUpgradesResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<String, LicenseUpgradesResultDto, Builder> {
        /**
         * Returning this lets setters inherited from the base builder keep this subclass type, so
         * build() stays reachable in a chain.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public LicenseUpgradesRequest build() {
            return new LicenseUpgradesRequest(this);
        }
    }
}
