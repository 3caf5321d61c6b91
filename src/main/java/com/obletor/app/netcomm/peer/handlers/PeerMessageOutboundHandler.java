/*
 * Turns PeerMessage writes into encrypted UDP datagrams. For a PeerMessage, the session with the
 * message's id buffers it as chunks. Each chunk the session reports ready is encrypted and queued
 * as a DatagramPacket to the recipient, and one flush sends the batch. Any other object is passed
 * on unchanged with its promise. The queuing time of each write is logged.
 */
package com.obletor.app.netcomm.peer.handlers;

import com.google.inject.Inject;
import com.obletor.app.netcomm.peer.sessions.PeerUdpSession;
import com.obletor.app.netcomm.peer.sessions.PeerUdpSessions;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.udp.UdpSessionMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PeerMessageOutboundHandler extends ChannelOutboundHandlerAdapter {
    private final PeerUdpSessions sessions;
    private final CryptoService cryptoService;

    @Inject
    public PeerMessageOutboundHandler(PeerUdpSessions sessions, CryptoService cryptoService) {
        this.sessions = sessions;
        this.cryptoService = cryptoService;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object object, ChannelPromise promise) throws Exception {
        if (object instanceof PeerMessage) {
            PeerMessage peerMessage = (PeerMessage) object;

            InetSocketAddress recipient = peerMessage.getRecipient();
            // Chunks are buffered before getReadyToSend is read, so the ready stream can include
            // chunks of this message.
            PeerUdpSession session = sessions.getSession(peerMessage.getSessionId());
            session.bufferChunksForWrite(peerMessage);

            Stream<? extends UdpSessionMessage> readyToSend = session.getReadyToSend();
            readyToSend
                    .forEach((chunk) -> writeMessage(ctx, chunk, recipient));

            // ctx.write only queues; this single flush sends every datagram queued above. The
            // caller's promise succeeds here, while each datagram write has its own future that
            // this code does not watch.
            ctx.flush();
            promise.setSuccess();
        } else {
            double start = getTime();
            ctx.write(object, promise);
            double elapsed = getTime() - start;

            log.debug("Raw Datagram write: writeTime={}ms", elapsed);
        }
    }

    private void writeMessage(ChannelHandlerContext ctx, UdpSessionMessage chunk, InetSocketAddress recipient) {
        ByteBuf messageBuffer = chunk.getByteBuf();
        ByteBuf signedDatagram = cryptoService.encryptMessage(chunk.getSessionId(), messageBuffer);
        DatagramPacket datagramMessage = new DatagramPacket(signedDatagram, recipient);

        double start = getTime();
        ctx.write(datagramMessage);
        double elapsed = getTime() - start;

        log.debug("Peer Message Datagram write: session={} sequence={} writeTime={}ms", chunk.getSessionId(),
                chunk.getSequence(), elapsed);
    }

    private double getTime() {
        // Milliseconds as a double: 2,500,000 ns gives 2.5. Because no flush follows those writes,
        // the measured time covers queuing only.
        return System.nanoTime() / 1e6;
    }
}
