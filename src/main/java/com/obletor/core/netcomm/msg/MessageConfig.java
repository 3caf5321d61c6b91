/*
 * Holds what a received message needs to build itself: its parsed header, session and user ids,
 * sender address, payload sizes and the UTF-8 body text. The Builder takes these in any order with
 * two exceptions: header must be called before either bodyFromBuffer overload, because the body
 * length comes from the header, and a payloadSizes call after header overrides the sizes the
 * header supplied. Once built the fields are final, but the payload size array is handed out as
 * the same reference the builder held.
 */
package com.obletor.core.netcomm.msg;

import io.netty.buffer.ByteBuf;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class MessageConfig {
    private final MessageHeader header;
    private final String sessionId;
    private final String userId;
    private final InetSocketAddress senderAddress;
    private final int[] payloadSizes;
    private final String body;
    
    public MessageConfig(Builder builder) {
        this.sessionId = builder.sessionId;
        this.userId = builder.userId;
        this.senderAddress = builder.senderAddress;
        this.payloadSizes = builder.payloadSizes;
        this.body = builder.body;
        this.header = builder.header;
    }
    
    public MessageHeader getHeader() {
        return header;
    }
    
    public String getSessionId() {
        return sessionId;
    }
    
    public String getUserId() {
        return userId;
    }
    
    public InetSocketAddress getSenderAddress() {
        return senderAddress;
    }
    
    /**
     * Returns the stored array itself, so a change made by one caller is seen by every later
     * reader.
     */
    public int[] getPayloadSizes() {
        return payloadSizes;
    }
    
    public String getBody() {
        return body;
    }
    
    public static Builder createMessageConfig() {
        return new Builder();
    }
    
    public static class Builder {
        private String sessionId;
        private String userId;
        private InetSocketAddress senderAddress;
        private int[] payloadSizes;
        private MessageHeader header;
        private String body;
        
        public Builder senderAddress(InetSocketAddress senderAddress) {
            this.senderAddress = senderAddress;
            return this;
        }
        
        public Builder payloadSizes(int[] payloadSizes) {
            this.payloadSizes = payloadSizes;
            return this;
        }
        
        public Builder header(MessageHeader header) {
            this.header = header;
            // Setting the header also copies its payload sizes, replacing any set earlier through
            // payloadSizes.
            this.payloadSizes = header.getPayloadSizes();
            return this;
        }
        
        public Builder bodyFromBuffer(ByteBuf buffer) {
            // Reads exactly the header's body length starting at the reader index and decodes it
            // as UTF-8, moving the reader index past the body.
            body = new String(getBody(buffer, this.header), StandardCharsets.UTF_8);
            return this;
        }
        
        public Builder bodyFromBuffer(ByteBuffer buffer) {
            // Same as the ByteBuf overload for a NIO buffer, advancing its position instead of a
            // reader index.
            body = new String(getBody(buffer, this.header), StandardCharsets.UTF_8);
            return this;
        }
        
        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }
        
        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }
        
        public MessageConfig build() {
            return new MessageConfig(this);
        }
        
        private byte[] getBody(ByteBuf buffer, MessageHeader header) {
			/*
             * Read body of message. This will be a JSON
             */
            int bodyLength = header.getBodyLength();
            int remainingBytes = buffer.readableBytes();
            // Guards against a header that claims more body than arrived: a body length of 10 with
            // 8 readable bytes throws ReceiveMessageException and leaves the buffer unread.
            if (bodyLength > remainingBytes) {
                String message = String.format("Remote message body length %d is greater than remaining buffer length %d", bodyLength, remainingBytes);
                throw new ReceiveMessageException(message);
            }
            
            byte[] messageBytes = new byte[bodyLength];
            buffer.readBytes(messageBytes);
            return messageBytes;
        }
        
        private byte[] getBody(ByteBuffer buffer, MessageHeader header) {
            int bodyLength = header.getBodyLength();
            int remainingBytes = buffer.remaining();
            if (bodyLength > remainingBytes) {
                String message = String.format("Remote message body length %d is greater than remaining buffer length %d", bodyLength, remainingBytes);
                throw new ReceiveMessageException(message);
            }
            
            byte[] messageBytes = new byte[bodyLength];
            buffer.get(messageBytes);
            return messageBytes;
        }
    }
}
