/*
 * Common contract for peer and server sessions: their ids, validity checks, and handling of each
 * incoming datagram for that session.
 */
package com.obletor.app.netcomm.peer.sessions;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.net.InetSocketAddress;

public interface UdpSession {
    String getSessionId();
    String getUserId();
    boolean isValid();
    boolean isValidFor(String sessionId, String userId);
    void processSessionDatagram(ChannelHandlerContext ctx, InetSocketAddress sender, ByteBuf packetContent);
}
