package com.obletor.app.model.entity;

/**
 * Thrown when a lookup fails.
 */
public class LookupException extends RuntimeException {
    /**
     * Unchecked, so lookups need no throws clause and callers choose whether to catch.
     */
    public LookupException(String message) {
        super(message);
    }
}
