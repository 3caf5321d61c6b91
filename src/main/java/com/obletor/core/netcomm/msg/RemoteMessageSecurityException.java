/*
 * Unchecked exception thrown when a requestor id does not match the authenticated user id.
 */
package com.obletor.core.netcomm.msg;

public class RemoteMessageSecurityException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RemoteMessageSecurityException(String message) {
        super(message);
    }
}
