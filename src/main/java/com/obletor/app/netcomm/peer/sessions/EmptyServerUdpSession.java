/*
 * Null-object server session: built with all four parent constructor arguments null, invalid for
 * every id, and ignoring any ping listener set on it.
 */
package com.obletor.app.netcomm.peer.sessions;

import com.obletor.core.dto.netcomm.PingDto;

import java.util.function.Consumer;

public class EmptyServerUdpSession extends ServerUdpSession {
    public EmptyServerUdpSession() {
        super(null, null, null, null);
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isValidFor(String sessionId, String userId) {
        return false;
    }

    @Override
    public void setPingListener(Consumer<PingDto> pingListener) { }
}
