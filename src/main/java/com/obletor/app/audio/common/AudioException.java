/*
 * Unchecked exception for audio failures, with constructors taking a message, a cause, or both.
 */
package com.obletor.app.audio.common;

public class AudioException extends RuntimeException {

    private static final long serialVersionUID = -7141461082297341835L;

    public AudioException(String message, Throwable t) {
        super(message, t);
    }

    public AudioException(String message) {
        super(message);
    }

    public AudioException(Throwable cause) {
        super(cause);
    }
}
