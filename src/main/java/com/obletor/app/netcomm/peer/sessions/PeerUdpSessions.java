/*
 * Keeps the live peer sessions in a concurrent map keyed by session id. startSession resolves the
 * requested host and port, builds a session through the factory with a callback into endSession,
 * and stores it. A lookup of an unknown id returns one shared EmptyPeerUdpSession instead of null.
 * A session's own endSession call removes it from the map.
 */
package com.obletor.app.netcomm.peer.sessions;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.dto.netcomm.UdpSessionDto;
import com.obletor.core.netcomm.NetworkAddressService;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class PeerUdpSessions {
    /**
     * One placeholder instance returned for every lookup that finds no session.
     */
    private static final EmptyPeerUdpSession INVALID_PEER_UDP_SESSION = new EmptyPeerUdpSession();
    private final PeerUdpSessionInjectory sessionInjectory;
    private final NetworkAddressService addressService;
    private final Map<String, PeerUdpSession> sessions = new ConcurrentHashMap<>();
    private static final Logger LOG = LoggerFactory.getLogger(PeerUdpSessions.class);

    @Inject
    public PeerUdpSessions(PeerUdpSessionInjectory sessionInjectory, NetworkAddressService addressService) {
        this.sessionInjectory = sessionInjectory;
        this.addressService = addressService;
    }

    public PeerUdpSession getSession(String sessionId) {
        PeerUdpSession udpSession = sessions.get(sessionId);

        if (udpSession == null) {
            return INVALID_PEER_UDP_SESSION;
        }

        return udpSession;
    }

    public PeerUdpSession startSession(UdpSessionDto sessionRequest) {
        InetSocketAddress remoteAddress = addressService.createSocketAddress(sessionRequest.getHost(), sessionRequest.getPort());
        String sessionId = sessionRequest.getSessionId();
        LOG.info("New session for sessionId {} and remote address {}", sessionId, remoteAddress);
        PeerUdpSession udpSession = sessionInjectory.createPeerUdpSession(sessionId, sessionRequest.getUserId(), remoteAddress, s -> endSession(s));
        // put replaces any session already stored under the same id, and getSession no longer
        // finds the older one.
        sessions.put(sessionId, udpSession);

        return udpSession;
    }

    /**
     * Returns the isValid of whatever getSession finds, which is the placeholder when the id is
     * unknown.
     */
    public boolean hasSession(String session) {
        PeerUdpSession udpSession = getSession(session);

        return udpSession != null && udpSession.isValid();
    }

    /**
     * An id with no stored session is ignored; otherwise its remote address is logged before the
     * entry is removed.
     */
    private void endSession(String sessionId) {
        PeerUdpSession session = sessions.get(sessionId);
        if (session != null) {
            InetSocketAddress remoteAddress = session.getSocketAddress();
            LOG.info("Ending session for sessionId {} and remote address {}", sessionId, remoteAddress);
            sessions.remove(sessionId);
        }
    }
}
