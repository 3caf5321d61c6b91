/*
 * Unchecked exception carrying libav failure messages, usually formatted through AvError.
 */
package com.obletor.app.media.libav;

public class AvException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;

    public AvException(String message) {
        super(message);
    }
}
