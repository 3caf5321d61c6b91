package com.obletor.app.netcomm.client.transfer;

/**
 * Failure to upload a file to the server.
 */
public class FileUploadException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it. The two-argument constructor keeps the underlying
     * failure as the cause.
     */
    private static final long serialVersionUID = 1L;

    public FileUploadException(String message) {
        super(message);
    }

    public FileUploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
