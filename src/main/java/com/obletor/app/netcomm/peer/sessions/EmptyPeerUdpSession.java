/*
 * Null-object peer session that reports itself invalid for every session and user id.
 */
package com.obletor.app.netcomm.peer.sessions;

public class EmptyPeerUdpSession extends PeerUdpSession {
    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isValidFor(String sessionId, String userId) {
        return false;
    }
}
