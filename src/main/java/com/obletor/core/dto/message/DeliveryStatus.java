package com.obletor.core.dto.message;

/**
 * Envelope delivery states; buildFrom takes one from its caller.
 */
public enum DeliveryStatus {
    WAITING_TO_UPLOAD,
    RECEIVED,
    IMPORTED,
    DELETED;
}
