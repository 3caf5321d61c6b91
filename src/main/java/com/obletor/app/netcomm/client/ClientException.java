/*
 * Unchecked exception for client errors; its package-private constructors let only this package
 * create it.
 */
package com.obletor.app.netcomm.client;

public class ClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    ClientException(String message) {
        super(message);
    }

    ClientException(String message, Throwable t) {
        super(message, t);
    }
}
