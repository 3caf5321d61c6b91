/*
 * Null-object UDP session returned by the inbound handler when no session matches: it has null
 * session and user ids, reports invalid for every id, and discards any datagram passed to it.
 */
package com.obletor.app.netcomm.peer.sessions;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.net.InetSocketAddress;

public class EmptyUdpSession implements UdpSession {
    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public String getUserId() {
        return null;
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
    public void processSessionDatagram(ChannelHandlerContext ctx, InetSocketAddress sender, ByteBuf datagramBuf) { }
}
