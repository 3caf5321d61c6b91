/*
 * Stand-in for the maker's back-end server: the UDP port the programs report to. It answers status and
 * ping datagrams with the address it sees them come from, and relays peer connect requests between users.
 */
package com.obletor.stubs.server;

import com.obletor.core.dto.musician.MusicianStatus;
import com.obletor.core.dto.musician.MusicianStatusDto;
import com.obletor.core.dto.netcomm.PeerConnectRequestDto;
import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageHeader;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.util.GsonUtil;
import com.obletor.core.util.UniqueIdGenerator;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

/**
 * Receives datagrams until the socket closes and logs each failure without stopping the loop. It
 * drops any datagram under 48 bytes or whose leading session and user ids name no live session.
 * The rest is decrypted for that session id and read past the 32-byte id header as a
 * length-prefixed message. A status or client ping records the sender's address and is answered
 * with it, and a peer ping is acked. A peer connect request is relayed only from the session's own
 * user to a connected user.
 */
@Slf4j
class DatagramEndpoint implements Runnable {

    /**
     * Session id, user id and init vector precede the encrypted part of a datagram.
     */
    private static final int MIN_DATAGRAM_SIZE = 48;
    private static final int ID_HEADER_SIZE = 32;

    private final DatagramSocket socket;
    private final CryptoService cryptoService;
    private final AccountRegistry accounts;
    private final ConnectionRegistry connections;
    private final ClientNotifier notifier;

    DatagramEndpoint(DatagramSocket socket, CryptoService cryptoService, AccountRegistry accounts,
                     ConnectionRegistry connections, ClientNotifier notifier) {
        this.socket = socket;
        this.cryptoService = cryptoService;
        this.accounts = accounts;
        this.connections = connections;
        this.notifier = notifier;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[65_536];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                receive(Unpooled.wrappedBuffer(buffer, 0, packet.getLength()),
                        (InetSocketAddress) packet.getSocketAddress());
            } catch (IOException e) {
                log.warn("Failed to receive a datagram", e);
            } catch (RuntimeException e) {
                log.warn("Dropped a datagram from {}", packet.getSocketAddress(), e);
            }
        }
    }

    private void receive(ByteBuf datagram, InetSocketAddress sender) {
        if (datagram.readableBytes() < MIN_DATAGRAM_SIZE) {
            return;
        }
        String sessionId = UniqueIdGenerator.toUuidString(datagram.getLong(0), datagram.getLong(8));
        String userId = UniqueIdGenerator.toUuidString(datagram.getLong(16), datagram.getLong(24));
        SessionDto session = accounts.sessionFor(sessionId, userId);
        if (session == null) {
            log.debug("Ignoring a datagram from {} for no live session sessionId={}", sender, sessionId);
            return;
        }
        ByteBuf message = cryptoService.decryptMessage(sessionId, datagram);
        message.readerIndex(ID_HEADER_SIZE);
        MessageHeader header = MessageHeader.getHeader(message, message.readInt());
        String body = message.readCharSequence(header.getBodyLength(), StandardCharsets.UTF_8).toString();

        switch (ServerMessages.valueOf(header.getType())) {
            case MUSICIAN_STATUS -> receiveStatus(session, GsonUtil.fromJson(body, MusicianStatusDto.class), sender);
            case UDP_CLIENT_PING_REQUEST -> {
                notifier.recordClientAddress(userId, sender);
                PingDto ping = GsonUtil.fromJson(body, PingDto.class);
                notifier.send(session, sender, ClientMessages.UDP_CLIENT_PING_RESPONSE, observed(ping, sender));
            }
            case UDP_PEER_PING_REQUEST -> {
                PingDto ping = GsonUtil.fromJson(body, PingDto.class);
                notifier.sendPingAck(session, sender, observed(ping, sender));
            }
            case PEER_CONNECT_REQUEST ->
                    relayPeerConnect(session, GsonUtil.fromJson(body, PeerConnectRequestDto.class), sender);
            default -> log.warn("Ignoring {} sent as a datagram by userId={}", header.getType(), userId);
        }
    }

    private void receiveStatus(SessionDto session, MusicianStatusDto status, InetSocketAddress sender) {
        if (!session.getUserId().equals(status.getUserId())) {
            log.warn("Ignoring status for userId={} sent in the session of userId={}", status.getUserId(),
                    session.getUserId());
            return;
        }
        notifier.recordClientAddress(session.getUserId(), sender);
        MusicianStatusDto reply = status.toBuilder()
                .status(MusicianStatus.ONLINE)
                .publicHost(sender.getAddress().getHostAddress())
                .publicPort(sender.getPort())
                .build();
        notifier.send(session, sender, ClientMessages.HOST_MUSICIAN_STATUS_REPLY, reply);
    }

    /**
     * Passes the request on to the other user's client port, with the address the request came from
     * (the sender's peer port) as seen here.
     */
    private void relayPeerConnect(SessionDto session, PeerConnectRequestDto request, InetSocketAddress sender) {
        String fromId = request.getFrom() == null ? null : request.getFrom().getId();
        String toId = request.getTo() == null ? null : request.getTo().getId();
        if (!session.getUserId().equals(fromId) || toId == null || !connections.areConnected(fromId, toId)) {
            log.warn("Not relaying a peer connect request from userId={} to userId={}", session.getUserId(), toId);
            return;
        }
        PeerConnectRequestDto relayed = request.toBuilder()
                .publicHost(sender.getAddress().getHostAddress())
                .publicPort(sender.getPort())
                .build();
        notifier.notifyUser(toId, ClientMessages.PEER_CONNECT_REQUEST, relayed);
    }

    private static PingDto observed(PingDto ping, InetSocketAddress sender) {
        return ping.toBuilder()
                .publicHost(sender.getAddress().getHostAddress())
                .publicPort(sender.getPort())
                .receivedTimestamp(System.currentTimeMillis())
                .build();
    }
}
