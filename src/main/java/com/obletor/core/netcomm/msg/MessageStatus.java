/*
 * Receive stages: idle, then header, body and payload, then complete.
 */
package com.obletor.core.netcomm.msg;

public enum MessageStatus {
    IDLE, RECEIVING_HEADER, RECEIVING_BODY, RECEIVING_PAYLOAD, COMPLETE,
}
