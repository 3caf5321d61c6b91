/*
 * Wraps a PaymentSessionDto as the payload of a RetrieveResultDto.
 */
package com.obletor.core.netcomm.msg.dto.payment;

import com.obletor.core.dto.payment.PaymentSessionDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class CheckoutSessionResultDto extends RetrieveResultDto<PaymentSessionDto> {

    /**
     * Private, so outside this class the only way to get an instance is builder() followed by
     * build().
     */
    private CheckoutSessionResultDto(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<Builder, PaymentSessionDto> {

        @Override
        protected Builder getThis() {
            // Returns this with the concrete Builder type that the base builder's chaining relies
            // on.
            return this;
        }

        public CheckoutSessionResultDto build() {
            return new CheckoutSessionResultDto(this);
        }

    }
}
