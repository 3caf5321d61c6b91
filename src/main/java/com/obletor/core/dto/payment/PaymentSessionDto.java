package com.obletor.core.dto.payment;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Checkout session id together with the public API key sent alongside it.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class PaymentSessionDto {

    private final String checkoutSessionId;
    private final String stripeApiPublicKey;

}
