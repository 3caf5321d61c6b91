/*
 * Holds a message header made of the type, version, body length and per-payload sizes, which
 * travels on the wire as JSON. Senders build it through Builder, and receivers decode it with
 * getHeader from either a Netty ByteBuf or an NIO ByteBuffer. Both getHeader overloads consume
 * exactly headerLength bytes, so the source buffer is left positioned at the start of the body.
 */
package com.obletor.core.netcomm.msg;

import com.obletor.core.util.GsonUtil;

import io.netty.buffer.ByteBuf;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * This class represents header information for a remote message.
 *
 */
public class MessageHeader {

    private final String messageType;

    private final int version;

    private final int length;

    private final int[] payloadSizes;

    public MessageHeader(Builder builder) {
        this.messageType = builder.messageType;
        this.version = builder.version;
        this.length = builder.length;
        this.payloadSizes = builder.payloadSizes;
    }

    public String getType() {
        return messageType;
    }

    public int getVersion() {
        return version;
    }

    public int getBodyLength() {
        return length;
    }

    /**
     * This returns the header's own array, so callers share it with this header.
     */
    public int[] getPayloadSizes() {
        return payloadSizes;
    }

    public static MessageHeader getHeader(ByteBuf buffer, int headerLength) {
        byte[] receivedHeaderBytes = new byte[headerLength];
        // Advances the reader index by headerLength, so the body is what remains readable.
        buffer.readBytes(receivedHeaderBytes);
        MessageHeader header = GsonUtil.fromJson(receivedHeaderBytes, MessageHeader.class);
        return header;
    }

    public static MessageHeader getHeader(ByteBuffer buffer, int headerLength) {
        byte[] receivedHeaderBytes = new byte[headerLength];
        buffer.get(receivedHeaderBytes);
        MessageHeader header = GsonUtil.fromJson(receivedHeaderBytes, MessageHeader.class);
        return header;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private String messageType;

        /**
         * Built headers default to version 1, a zero body length and an empty payloadSizes array,
         * so a header with no payloads has an empty array rather than null.
         */
        private int version = 1;

        private int length = 0;

        private int[] payloadSizes = new int[0];

        public Builder type(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public Builder bodyLength(int length) {
            this.length = length;
            return this;
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }

        /**
         * Sets the sizes of the expected payloads to be delivered directly after the normal
         * message body.
         * 
         * @param payloadSizes The number of bytes expected for each payload.
         * @return Reference to this builder.
         */
        public Builder payloadSizes(int[] payloadSizes) {
            // The copy keeps later changes to the caller's array out of the header, and a null
            // argument throws NullPointerException.
            this.payloadSizes = Arrays.copyOf(payloadSizes, payloadSizes.length);
            return this;
        }

        public MessageHeader build() {
            return new MessageHeader(this);
        }
    }

}
