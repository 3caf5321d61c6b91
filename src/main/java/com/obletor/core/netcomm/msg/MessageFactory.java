/*
 * Turns a received buffer, framed as a 4-byte header length followed by a JSON header and then the
 * body, into a typed remote message. createRemoteMessage checks and consumes the length prefix,
 * decodes the header from exactly that many bytes, and passes the header, the remaining body bytes
 * and the sender details in a MessageConfig to the injected creator. Message classes are
 * registered with the creator once, in the constructor.
 */
package com.obletor.core.netcomm.msg;

import io.netty.buffer.ByteBuf;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MessageFactory {

    private final MessageCreator messageCreator;

    private static final Logger LOG = LoggerFactory.getLogger(MessageFactory.class);

    public MessageFactory(MessageCreator messageCreator, MessageClasses<?> messageClasses) {
        this.messageCreator = messageCreator;
        this.messageCreator.registerMessages(messageClasses);
    }

    public <T extends RemoteMessage> T createRemoteMessage(ByteBuf buffer,
            InetSocketAddress sender, String sessionId, String userId) {
        // This must run first: it consumes the length prefix, which leaves the reader index at the
        // first header byte.
        int headerLength = parseHeaderLength(buffer);
        MessageHeader header = MessageHeader.getHeader(buffer, headerLength);
        MessageConfig messageConfig = MessageConfig.createMessageConfig().header(header)
                .sessionId(sessionId).userId(userId).senderAddress(sender)
                .bodyFromBuffer(buffer).build();
        return createMessageFromConfig(messageConfig);
    }

    private int parseHeaderLength(ByteBuf buffer) {
        // Read the size of the header
        if (buffer.readableBytes() == 0) {
            String message = "Remote message empty buffer is invalid";
            LOG.error(message);
            throw new ReceiveMessageException(message);
        }
        int headerLength = buffer.readInt();
        if (headerLength == 0) {
            String message = "Remote message zero length header is invalid";
            LOG.error(message);
            throw new ReceiveMessageException(message);
        }
        int remainingBytes = buffer.readableBytes();
        // For example, a prefix of 120 with only 100 bytes left is rejected before any header
        // bytes are read.
        if (headerLength > remainingBytes) {
            String message = String.format(
                    "Remote message header length %d is greater than remaining buffer length %d",
                    headerLength, remainingBytes);
            LOG.error(message);
            throw new ReceiveMessageException(message);
        }
        return headerLength;
    }

    @SuppressWarnings("unchecked")
    public <T extends RemoteMessage> T createMessageFromConfig(MessageConfig messageConfig) {
        final RemoteMessage message = messageCreator.createDtoMessage(messageConfig);
        // This cast is unchecked, so if the caller picks the wrong T, the mismatch appears as a
        // ClassCastException at the call site.
        return (T) message;
    }
}
