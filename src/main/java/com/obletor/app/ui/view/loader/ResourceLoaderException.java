package com.obletor.app.ui.view.loader;

/**
 * Failure to find or load a view resource.
 */
public class ResourceLoaderException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the underlying failure as the cause, so its stack trace is not lost.
     */
    public ResourceLoaderException(String message) {
        super(message);
    }

    public ResourceLoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
