package com.obletor.app.netcomm.peer.connect;

/**
 * Failure to communicate with a peer, e.g. because it is not connected.
 */
public class PeerConnectionException extends RuntimeException {

    /**
     * Unchecked and carries only a message, with no cause.
     */
    private static final long serialVersionUID = 1L;

    public PeerConnectionException(String message) {
        super(message);
    }
}
