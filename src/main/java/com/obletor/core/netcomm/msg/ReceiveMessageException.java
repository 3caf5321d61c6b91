/*
 * Unchecked exception that MessageFactory throws when a received buffer's framing is invalid.
 */
package com.obletor.core.netcomm.msg;

public class ReceiveMessageException extends RuntimeException {

    public ReceiveMessageException(String message) {
        super(message);
    }
}
