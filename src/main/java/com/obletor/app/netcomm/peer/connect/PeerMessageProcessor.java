/*
 * Hands each received peer message to the injected NetcommRunner, so the parent processor's
 * dispatch runs later on that runner rather than on the caller's thread. A debug line is logged
 * before and after each message. The runner's shutdown is registered with ShutdownService at
 * construction. Channel exceptions are logged before the parent handles them.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;
import com.obletor.app.main.ShutdownService;
import com.obletor.core.netcomm.NetcommRunner;
import com.obletor.core.netcomm.msg.AbstractMessageProcessor;
import com.obletor.core.netcomm.msg.ReceiveMessage;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeerMessageProcessor extends AbstractMessageProcessor {
    private final NetcommRunner peerMessageRunner;
    private static final Logger LOG = LoggerFactory.getLogger(PeerMessageProcessor.class);

    @Inject
    public PeerMessageProcessor(NetcommRunner peerMessageRunner, ShutdownService shutdownService) {
        this.peerMessageRunner = peerMessageRunner;

        // Registered in the constructor so the runner stops along with the application; the lambda
        // holds the runner reference directly.
        shutdownService.registerShutdownCallback("Obletor Peer Message Runner", () -> peerMessageRunner.shutdown());
    }

    @Override
    public void processMessage(ReceiveMessage message) {
        peerMessageRunner.runLater(() -> {
            LOG.debug("Received peer message {}", message.getMessageType());
            super.processMessage(message);
            LOG.debug("Processed peer message {}", message.getMessageType());
        });
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        LOG.error("Error occurred while receiving peer message", cause);
        super.exceptionCaught(ctx, cause);
    }
}
