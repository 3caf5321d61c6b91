/*
 * Stand-in for the maker's back-end server: sends the encrypted datagrams that reach a user's program,
 * at the client-port address the program last reported from.
 */
package com.obletor.stubs.server;

import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.SendMessage;
import com.obletor.core.netcomm.udp.PingAckMessage;
import com.obletor.core.util.UniqueIdGenerator;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class ClientNotifier {

    /**
     * The program reads at most this many bytes of a datagram on its client port.
     */
    private static final int MAX_DATAGRAM_SIZE = 2048;

    private final DatagramSocket socket;
    private final CryptoService cryptoService;
    private final AccountRegistry accounts;
    private final Map<String, InetSocketAddress> clientAddresses = new ConcurrentHashMap<>();

    ClientNotifier(DatagramSocket socket, CryptoService cryptoService, AccountRegistry accounts) {
        this.socket = socket;
        this.cryptoService = cryptoService;
        this.accounts = accounts;
    }

    void recordClientAddress(String userId, InetSocketAddress address) {
        clientAddresses.put(userId, address);
    }

    void notifyUser(String userId, ClientMessages type, Object dto) {
        SessionDto session = accounts.currentSession(userId);
        InetSocketAddress address = clientAddresses.get(userId);
        if (session == null || address == null) {
            log.info("{} not sent: userId={} has not reported a client address in a live session", type, userId);
            return;
        }
        send(session, address, type, dto);
    }

    void send(SessionDto session, InetSocketAddress address, ClientMessages type, Object dto) {
        SendMessage message = SendMessage.createSendMessage().type(type.name()).dto(dto).build();
        ByteBuf plain = Unpooled.wrappedBuffer(
                UniqueIdGenerator.toUuidsByteBuffer(session.getSessionId(), session.getUserId()),
                message.getMessageBuffer());
        send(session, address, type.name(), plain);
    }

    void sendPingAck(SessionDto session, InetSocketAddress address, PingDto ping) {
        PingAckMessage ack = PingAckMessage.builder()
                .sessionId(session.getSessionId())
                .userId(session.getUserId())
                .pingInfo(ping)
                .build();
        send(session, address, ack.getType().name(), ack.getByteBuf());
    }

    private void send(SessionDto session, InetSocketAddress address, String type, ByteBuf plain) {
        ByteBuf encrypted = cryptoService.encryptMessage(session.getSessionId(), plain);
        byte[] bytes = new byte[encrypted.readableBytes()];
        encrypted.readBytes(bytes);
        if (bytes.length > MAX_DATAGRAM_SIZE) {
            log.warn("{} not sent to userId={}: {} bytes is more than a datagram the program reads",
                    type, session.getUserId(), bytes.length);
            return;
        }
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, address));
            log.debug("Sent {} to userId={} at {}", type, session.getUserId(), address);
        } catch (IOException e) {
            log.warn("Failed to send {} to {}", type, address, e);
        }
    }
}
