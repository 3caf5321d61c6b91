/*
 * Routes each inbound UDP datagram to the session it belongs to. The first 32 bytes of the packet
 * hold a session id and a user id, each read as two longs and turned into a UUID string.
 * getUdpSession checks them first against the web client's server session, then against the peer
 * session with that id. A matching session receives the decrypted payload, and any other datagram
 * is logged and dropped.
 */
package com.obletor.app.netcomm.peer.handlers;

import com.google.inject.Inject;
import com.obletor.app.netcomm.peer.sessions.EmptyUdpSession;
import com.obletor.app.netcomm.peer.sessions.PeerUdpSession;
import com.obletor.app.netcomm.peer.sessions.PeerUdpSessions;
import com.obletor.app.netcomm.peer.sessions.UdpSession;
import com.obletor.app.session.ServerSession;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.util.UniqueIdGenerator;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeerDatagramInboundHandler extends SimpleChannelInboundHandler<DatagramPacket> {
    /**
     * Shared null object returned when no session matches; it reports invalid for everything.
     */
    private static final EmptyUdpSession EMPTY_UDP_SESSION = new EmptyUdpSession();
    private static final Logger LOG = LoggerFactory.getLogger(PeerDatagramInboundHandler.class);

    private final PeerUdpSessions peerUdpSessions;
    private final ServerSession httpSession;
    private final CryptoService cryptoService;

    @Inject
    public PeerDatagramInboundHandler(PeerUdpSessions peerUdpSessions, ServerSession httpSession,
            CryptoService cryptoService) {
        this.peerUdpSessions = peerUdpSessions;
        this.httpSession = httpSession;
        this.cryptoService = cryptoService;
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, DatagramPacket inboundPacket) throws Exception {
        InetSocketAddress sender = inboundPacket.sender();
        ByteBuf encryptedMessage = inboundPacket.content();
        // getLong with an absolute index leaves the reader index untouched, so the full buffer,
        // header included, still reaches decryptMessage; a packet shorter than 32 bytes makes
        // these reads throw.
        String sessionId = UniqueIdGenerator.toUuidString(encryptedMessage.getLong(0), encryptedMessage.getLong(8));
        String userId = UniqueIdGenerator.toUuidString(encryptedMessage.getLong(16), encryptedMessage.getLong(24));

        UdpSession udpSession = getUdpSession(sessionId, userId);

        // SimpleChannelInboundHandler releases the packet once this method returns, so code that
        // keeps the content past the call must retain it.
        if (udpSession.isValid()) {
            ByteBuf verifiedMessage = cryptoService.decryptMessage(sessionId, encryptedMessage);
            udpSession.processSessionDatagram(ctx, sender, verifiedMessage);
        } else {
            handleUnknownSession(sender, encryptedMessage, sessionId, userId);
        }
    }

    private void handleUnknownSession(InetSocketAddress sender, ByteBuf packetContent, String sessionId,
            String userId) {
        LOG.debug("Ignoring datagram received for unknown sender {} and session id {}", sender, sessionId);
    }

    /**
     * Returns server (web client) session if valid session. Otherwise, peer UDP
     * session with matching id. Returns {@link EmptyUdpSession} if invalid session
     * id
     */
    private UdpSession getUdpSession(String sessionId, String userId) {
        UdpSession serverUdpSession = httpSession.getUdpSession();
        if (serverUdpSession.isValidFor(sessionId, userId)) {
            return serverUdpSession;
        }

        // getSession is used without a null check, so it must return a session object even for an
        // unknown id.
        PeerUdpSession peerUdpSession = peerUdpSessions.getSession(sessionId);
        if (peerUdpSession.isValidFor(sessionId, userId)) {
            return peerUdpSession;
        }

        return EMPTY_UDP_SESSION;
    }
}
