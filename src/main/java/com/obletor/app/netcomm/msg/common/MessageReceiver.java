/*
 * Netty decoder that turns incoming message chunks into complete ReceiveMessages. It keeps one
 * MessageContext per session id, so a message split across chunks resumes where the previous chunk
 * stopped. Each chunk's buffer is driven through the context's stages repeatedly until it is empty
 * or a stage needs more bytes. Every completed message is stamped with a received time and added
 * to the output for the next handler, so one chunk can yield several messages.
 */
package com.obletor.app.netcomm.msg.common;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.app.netcomm.peer.chunking.MessageChunk;
import com.obletor.core.netcomm.msg.ReceiveMessage;
import com.obletor.core.util.SystemTime;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageReceiver extends MessageToMessageDecoder<MessageChunk> {
    private final MessageContextInjectory messageContextInjectory;
    private final SystemTime systemTime;
    /**
     * Holds partly decoded state between chunks, keyed by session id; a missing entry means the
     * next chunk starts a fresh message.
     */
    private final Map<String, MessageContext> messageContexts;
    private static final Logger LOG = LoggerFactory.getLogger(MessageReceiver.class);

    @Inject
    public MessageReceiver(final Injector injector) {
        messageContexts = new ConcurrentHashMap<>();
        messageContextInjectory = injector.getInstance(MessageContextInjectory.class);
        systemTime = injector.getInstance(SystemTime.class);
    }

    @Override
    protected void decode(final ChannelHandlerContext ctx, final MessageChunk chunk, final List<Object> out) {
        ByteBuf buffer = chunk.getDataBuf();
        // Sets the first mark at the chunk's current position, so the context's initial
        // resetReaderIndex starts reading here.
        buffer.markReaderIndex();
        String sessionId = chunk.getSessionId();
        String userId = chunk.getUserId();
        MessageContext messageContext = messageContexts.get(sessionId);
        if (messageContext == null) {
            messageContext = messageContextInjectory.createMessageContext();
            messageContexts.put(sessionId, messageContext);
        }
        // Reset for every chunk; a stage that runs short of bytes clears it and ends the loop,
        // leaving the context stored for the next chunk.
        messageContext.setBufferComplete(true);
        while (buffer.isReadable() && messageContext.isBufferComplete()) {
            InetSocketAddress remoteAddress = (InetSocketAddress) ctx.channel().remoteAddress();
            messageContext.processHeaderLength(buffer);
            messageContext.processMessageHeader(buffer, sessionId, userId, remoteAddress);
            messageContext.processMessageBody(buffer);
            messageContext.processMessagePayloads(buffer);
            if (messageContext.isComplete()) {
                ReceiveMessage message = messageContext.getMessage();
                message.setReceivedTime(systemTime.currentTimeMillis());
                out.add(message);
                // The same context object keeps decoding any bytes left in this chunk. Its map
                // entry is restored only when bytes remain; otherwise the session has no entry and
                // its next chunk gets a new context.
                messageContext.clear();
                messageContexts.remove(sessionId);
                if (buffer.isReadable()) {
                    messageContexts.put(sessionId, messageContext);
                }
            }
        }
    }

    public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable cause) {
        LOG.error("Failed while receiving message", cause);
    }
}
