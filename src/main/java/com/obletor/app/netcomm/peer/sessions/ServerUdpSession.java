/*
 * Handles datagrams for a session with the server rather than a peer, and answers only ping
 * traffic. A PING is answered with a PING_ACK sent straight back to the sender. A PING_ACK is
 * stamped and handed to the ping receiver. The session id, user id and remote address come from
 * the SessionDto given at construction.
 */
package com.obletor.app.netcomm.peer.sessions;

import com.google.inject.Inject;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.netcomm.common.PeerPingReceiver;
import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.netcomm.DatagramMessageType;
import com.obletor.core.netcomm.udp.PingAckMessage;
import com.obletor.core.netcomm.udp.PingMessage;
import com.obletor.core.util.SystemTime;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.util.function.Consumer;

public class ServerUdpSession implements UdpSession {
    /**
     * Source of the session id, user id and remote address for the life of this session.
     */
    private final SessionDto sessionDto;
    private final ProfileControl profileControl;
    private final PeerPingReceiver pingReceiver;
    private final SystemTime systemTime;

    @Inject
    public ServerUdpSession(SessionDto sessionDto, ProfileControl profileControl, PeerPingReceiver pingReceiver, SystemTime systemTime) {
        this.sessionDto = sessionDto;
        this.profileControl = profileControl;
        this.pingReceiver = pingReceiver;
        this.systemTime = systemTime;
    }

    @Override
    public String getSessionId() {
        return sessionDto.getSessionId();
    }

    @Override
    public String getUserId() {
        return sessionDto.getUserId();
    }

    public String getRemoteAddress() {
        return sessionDto.getRemoteAddress();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isValidFor(String sessionId, String userId) {
        // Both ids must match by content; a null argument makes contentEquals throw
        // NullPointerException.
        return sessionDto.getSessionId().contentEquals(sessionId) && sessionDto.getUserId().contentEquals(userId);
    }

    @Override
    public void processSessionDatagram(ChannelHandlerContext ctx, InetSocketAddress sender, ByteBuf packetContent) {
        // Same absolute read of the type byte at offset 32 as in PeerUdpSession, which leaves the
        // reader index for the message constructors.
        DatagramMessageType type = DatagramMessageType.valueOf(packetContent.getByte(32));

        switch (type) {
            case PING:
                // add the receivedTimestamp to the ping and return the ping ack to the original sender
                PingMessage pingMessage = new PingMessage(packetContent);
                PingDto pingInfo = pingMessage.getPingInfo().toBuilder().receivedTimestamp(systemTime.currentTimeMillis()).build();

                PingAckMessage pingAckMessage = PingAckMessage.builder()
                        .sessionId(pingMessage.getSessionId())
                        .userId(profileControl.getCurrentUserId())
                        .sequence(pingMessage.getSequence())
                        .pingInfo(pingInfo)
                        .build();

                // The ack buffer is wrapped as it is, with no encryption step, and is addressed to
                // the sender of the ping rather than to getRemoteAddress.
                DatagramPacket datagram = new DatagramPacket(pingAckMessage.getByteBuf(), sender);
                ctx.channel().writeAndFlush(datagram);
                break;
            case PING_ACK:
                PingAckMessage pingAckReceive = new PingAckMessage(packetContent);
                // The local arrival time is added as returnedTimestamp before the receiver gets
                // the ping info.
                PingDto pingDto = pingAckReceive.getPingInfo().toBuilder().returnedTimestamp(systemTime.currentTimeMillis()).build();
                pingReceiver.receivePing(pingDto);
                break;
            // Chunk and sync types are not handled by a server session and are dropped.
            default:
                break;
        }
    }

    /**
     * The listener goes to this session's ping receiver, which processSessionDatagram feeds with
     * each PING_ACK's ping info.
     */
    public void setPingListener(Consumer<PingDto> pingListener) {
        pingReceiver.setListener(pingListener);
    }
}
