package com.obletor.core.dto.payment;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Starts a checkout; productType (LICENSE or SUBSCRIPTION) tells which kind of product productId
 * picks.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class CheckoutRequestDto {

    private final String requestorId;
    private final ProductType productType;
    private final String productId;

}
