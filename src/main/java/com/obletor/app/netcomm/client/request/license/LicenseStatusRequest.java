/*
 * Defines the client request for the user's license status. builder() presets the server message
 * name and the class the reply is read into, so a caller chains any further base-builder settings
 * and then calls build().
 */
package com.obletor.app.netcomm.client.request.license;

import com.obletor.app.netcomm.client.request.ClientRequest;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.license.LicenseStatusResultDto;

/**
 * Retrieve the user license details and status related to their paid subscriptions and licenses.
 */
public class LicenseStatusRequest extends ClientRequest<String, LicenseStatusResultDto> {

    public LicenseStatusRequest(Builder builder) {
        super(builder);
    }

    /**
     * Starts each builder with the LICENSE_STATUS_REQUEST enum constant's name as the message
     * type, so callers never set it by hand.
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.LICENSE_STATUS_REQUEST.name())
                .resultDtoType(LicenseStatusResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<String, LicenseStatusResultDto, Builder> {
        /**
         * Returning this lets setters inherited from the base builder keep this subclass type, so
         * build() stays reachable at the end of a chain.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public LicenseStatusRequest build() {
            return new LicenseStatusRequest(this);
        }
    }
}
