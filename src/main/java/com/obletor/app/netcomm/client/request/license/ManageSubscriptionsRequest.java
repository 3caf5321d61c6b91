/*
 * Defines the client request for a subscription-management portal session. builder() presets the
 * server message name and PortalSessionResultDto as the reply class, so a caller only adds further
 * base-builder settings and calls build().
 */
package com.obletor.app.netcomm.client.request.license;

import com.obletor.app.netcomm.client.request.ClientRequest;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.payment.PortalSessionResultDto;

/**
 * Request a URL to a subscription management portal for the current user.
 */
public class ManageSubscriptionsRequest extends ClientRequest<String, PortalSessionResultDto> {

    public ManageSubscriptionsRequest(Builder builder) {
        super(builder);
    }

    /**
     * The message type is the MANAGE_SUBSCRIPTION_REQUEST enum constant's name, so it changes if
     * that constant is renamed.
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.MANAGE_SUBSCRIPTION_REQUEST.name())
                .resultDtoType(PortalSessionResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<String, PortalSessionResultDto, Builder> {
        /**
         * Returning this lets inherited setters keep this subclass type, so build() stays
         * reachable in a chain.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public ManageSubscriptionsRequest build() {
            return new ManageSubscriptionsRequest(this);
        }
    }
}
