package com.obletor.app.netcomm.client.transfer;

/**
 * Failure to download a file from the server.
 */
public class FileDownloadException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it. The two-argument constructor keeps the underlying
     * failure as the cause.
     */
    private static final long serialVersionUID = 1L;

    public FileDownloadException(String message) {
        super(message);
    }

    public FileDownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
