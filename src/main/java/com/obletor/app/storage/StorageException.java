package com.obletor.app.storage;

/**
 * Failure to read or write local storage.
 */
public class StorageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked and always takes the underlying failure as its cause.
     */
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
