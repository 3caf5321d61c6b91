/*
 * Tracks the decoding of one message whose bytes may arrive split over several buffers. It steps
 * through the states IDLE, RECEIVING_HEADER, RECEIVING_BODY, RECEIVING_PAYLOAD and COMPLETE. The
 * caller invokes the four process methods in that order on each pass; each acts only in its own
 * state. Each resets the buffer to its marked reader index, consumes what it can and marks again,
 * so consumed bytes are not reread. When a stage lacks bytes it sets bufferComplete false so the
 * caller stops looping, and clear returns the context to IDLE for the next message.
 */
package com.obletor.app.netcomm.msg.common;

import com.obletor.app.netcomm.client.ClientMessageFactory;
import com.obletor.core.netcomm.msg.MessageConfig;
import com.obletor.core.netcomm.msg.MessageHeader;
import com.obletor.core.netcomm.msg.MessageStatus;
import com.obletor.core.netcomm.msg.ReceiveMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageContext {
    private final ClientMessageFactory messageFactory;
    private MessageStatus status;
    /**
     * Read from the four-byte prefix in the IDLE stage; the header stage waits until this many
     * bytes are readable.
     */
    private int headerLength;
    /**
     * Sized to the header's body length and filled across as many buffers as needed; its remaining
     * writable space is how many body bytes are still missing.
     */
    private ByteBuf byteBufBody;
    private ReceiveMessage message;
    /**
     * False means the current buffer ran out in the middle of a stage; the caller sets it true
     * again before each new chunk.
     */
    private boolean bufferComplete;
    private static final Logger LOG = LoggerFactory.getLogger(MessageContext.class);
    private MessageConfig.Builder messageConfigBuilder;

    public MessageContext(final ClientMessageFactory messageFactory) {
        this.messageFactory = messageFactory;
        status = MessageStatus.IDLE;
    }

    public ReceiveMessage getMessage() {
        return message;
    }

    /**
     * headerLength is left as it is because the next IDLE pass overwrites it before it is used.
     */
    public void clear() {
        status = MessageStatus.IDLE;
        message = null;
        byteBufBody = null;
        messageConfigBuilder = null;
    }

    public void setBufferComplete(final boolean bufferComplete) {
        this.bufferComplete = bufferComplete;
    }

    public boolean isBufferComplete() {
        return bufferComplete;
    }

    public void processHeaderLength(final ByteBuf buffer) {
        if (status == MessageStatus.IDLE) {
            // Returns to the last mark, which the caller or the previous stage set just after the
            // bytes already consumed.
            buffer.resetReaderIndex();
            // The length prefix is a four-byte int; with only three readable bytes nothing is
            // consumed, the state stays IDLE and the caller stops until more data arrives.
            if (buffer.readableBytes() >= Integer.BYTES) {
                headerLength = buffer.readInt();
                status = MessageStatus.RECEIVING_HEADER;
                buffer.markReaderIndex();
            } else {
                setBufferComplete(false);
            }
        }
    }

    public void processMessageHeader(final ByteBuf buffer, final String sessionId, final String userId, final InetSocketAddress remoteAddress) {
        if (status == MessageStatus.RECEIVING_HEADER) {
            buffer.resetReaderIndex();
            // The header is parsed only once it is wholly present: with headerLength 40 and 25
            // bytes readable, nothing is read and bufferComplete turns false.
            if (buffer.readableBytes() >= headerLength) {
                MessageHeader header = MessageHeader.getHeader(buffer, headerLength);
                messageConfigBuilder = MessageConfig.createMessageConfig();
                messageConfigBuilder.header(header)
                        .sessionId(sessionId)
                        .userId(userId)
                        .senderAddress(remoteAddress);
                // With a body length of zero this buffer is never writable, so the body stage
                // builds the message in the same pass without reading any bytes.
                byteBufBody = Unpooled.buffer(header.getBodyLength());
                status = MessageStatus.RECEIVING_BODY;
                buffer.markReaderIndex();
            } else {
                setBufferComplete(false);
            }
        }
    }

    public void processMessageBody(final ByteBuf buffer) {
        if (status == MessageStatus.RECEIVING_BODY) {
            buffer.resetReaderIndex();
            int readableBytes = buffer.readableBytes();
            LOG.debug("Readable body bytes = {}", readableBytes);
            // Copies no more than the body still lacks, so bytes past the body stay for the
            // payload stage. For example, a 100-byte body with 60 bytes already held and 70
            // readable copies 40 and leaves 30.
            int readLength = Math.min(readableBytes, byteBufBody.writableBytes());
            buffer.readBytes(byteBufBody, readLength);
            buffer.markReaderIndex();
            // Only a full body builds the message; the factory picks the message type from the
            // assembled config, which the payload stage then writes into.
            if (!byteBufBody.isWritable()) {
                MessageConfig messageConfig = messageConfigBuilder
                        .bodyFromBuffer(byteBufBody)
                        .build();
                message = (ReceiveMessage) messageFactory.createMessageFromConfig(messageConfig);
                LOG.debug("receiving message {} ...", message.getMessageType());
                status = MessageStatus.RECEIVING_PAYLOAD;
            }
        }
    }

    public void processMessagePayloads(final ByteBuf buffer) {
        if (status == MessageStatus.RECEIVING_PAYLOAD) {
            buffer.resetReaderIndex();
            ReceiveMessage message = getMessage();
            // The message reads its own payload bytes from the buffer and reports through
            // hasRemaining whether it still expects more, so it decides when the state reaches
            // COMPLETE.
            message.write(buffer);
            buffer.markReaderIndex();
            if (!message.hasRemaining()) {
                LOG.debug("message {} received.", message.getMessageType());
                status = MessageStatus.COMPLETE;
            }
        }
    }

    public boolean isComplete() {
        return status == MessageStatus.COMPLETE;
    }
}
