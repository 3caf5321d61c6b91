package com.obletor.core.dto.payment;

/**
 * Product kinds that CheckoutRequestDto can name.
 */
public enum ProductType {
    LICENSE,
    SUBSCRIPTION;
}
