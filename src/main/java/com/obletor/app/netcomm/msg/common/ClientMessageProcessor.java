/*
 * Takes each fully decoded incoming message and runs its base processing later on the netcomm
 * runner, not on the thread that calls processMessage, with debug logs around it. Receive
 * exceptions are logged before the base handler gets them. The constructor registers the runner's
 * shutdown with the shutdown service, so the runner is stopped with the application.
 */
package com.obletor.app.netcomm.msg.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.main.ShutdownService;
import com.obletor.core.netcomm.NetcommRunner;
import com.obletor.core.netcomm.msg.AbstractMessageProcessor;
import com.obletor.core.netcomm.msg.ReceiveMessage;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ClientMessageProcessor extends AbstractMessageProcessor {
    private final NetcommRunner clientMessageRunner;

    @Inject
    public ClientMessageProcessor(final NetcommRunner clientMessageRunner,
                                  final ShutdownService shutdownService) {
        this.clientMessageRunner = clientMessageRunner;
        // Registered in the constructor; as the class is a Guice singleton, this happens once per
        // injector.
        shutdownService.registerShutdownCallback("Obletor Client Message Runner", clientMessageRunner::shutdown);
    }

    private static final Logger LOG = LoggerFactory.getLogger(ClientMessageProcessor.class);

    @Override
    public void processMessage(final ReceiveMessage message) {
        // The caller returns as soon as the task is queued; the message type is logged and the
        // message processed when the runner executes the task.
        clientMessageRunner.runLater(() -> {
            LOG.debug("received {} message.", message.getMessageType());
            super.processMessage(message);
            LOG.debug("message {} processed.", message.getMessageType());
        });
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable cause) throws Exception {
        LOG.error("Error occurred while receiving host message", cause);
        super.exceptionCaught(ctx, cause);
    }
}
