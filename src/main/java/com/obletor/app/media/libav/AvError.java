/*
 * Builds an AvException whose message is messageFormat filled by String.format with the arguments.
 */
package com.obletor.app.media.libav;

public interface AvError {
    
    public static AvException createAvException(String messageFormat, Object... result) {
        String message = String.format(messageFormat, result);
        AvException avException = new AvException(message);
        return avException;
    }
}
