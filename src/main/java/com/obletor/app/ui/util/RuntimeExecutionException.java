package com.obletor.app.ui.util;

/**
 * Wrapper exception for any executions throwing checked exceptions.
 * Ex. JavaFxRunner.runAndWaitForResult()
 */
public class RuntimeExecutionException extends RuntimeException {
    /**
     * Fixed because every Throwable is Serializable.
     */
    private static final long serialVersionUID = 1L;

    public RuntimeExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
