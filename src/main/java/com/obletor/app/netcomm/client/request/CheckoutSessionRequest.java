/*
 * Describes the checkout session call: a CheckoutRequestDto is sent under the
 * CHECKOUT_SESSION_REQUEST message type, and ClientRequest parses the JSON reply into a
 * CheckoutSessionResultDto.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.payment.CheckoutRequestDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.payment.CheckoutSessionResultDto;

public class CheckoutSessionRequest extends ClientRequest<CheckoutRequestDto, CheckoutSessionResultDto> {

    public CheckoutSessionRequest(Builder builder) {
        super(builder);
    }

    /**
     * Presets the message type and result class; callers add the CheckoutRequestDto and optional
     * success or error callbacks, then call build().
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.CHECKOUT_SESSION_REQUEST.name())
                .resultDtoType(CheckoutSessionResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<CheckoutRequestDto, CheckoutSessionResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public CheckoutSessionRequest build() {
            return new CheckoutSessionRequest(this);
        }
    }
}
