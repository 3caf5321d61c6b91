package com.obletor.core.dto.license;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A purchasable storage subscription: product id, size, billing period and an exact BigDecimal
 * price, whose id CheckoutRequestDto can name.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class StorageSubscriptionProductDto {

    private final String id;
    private final int gigabytes;
    private final BillingPeriod billingPeriod;
    private final BigDecimal price;

}
