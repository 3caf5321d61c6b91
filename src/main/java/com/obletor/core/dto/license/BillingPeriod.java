package com.obletor.core.dto.license;

/**
 * Billing interval shared by storage subscriptions and their products.
 */
public enum BillingPeriod {
    MONTHLY,
    YEARLY;
}
