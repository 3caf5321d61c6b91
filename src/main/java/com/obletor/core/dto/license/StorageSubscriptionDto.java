package com.obletor.core.dto.license;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * An active storage subscription: its size in gigabytes and its billing period.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class StorageSubscriptionDto {

    private final int gigabytes;
    private final BillingPeriod billingPeriod;

}
