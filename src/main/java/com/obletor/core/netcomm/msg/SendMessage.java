package com.obletor.core.netcomm.msg;

import com.google.gson.Gson;
import com.obletor.core.util.ProgressConsumer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Outgoing message. Wire layout is a 4-byte header length, the JSON header, the JSON body, then
 * the raw payload buffers. The header lists the payload sizes so the receiver can allocate for
 * them.
 */
public class SendMessage {

    private final String type;

    private final ByteBuffer messageBuffer;

    private final ByteBuffer[] dataBuffers;

    private final DeliveryMode deliveryMode;

    private final Optional<ProgressConsumer> onProgress;

    private final Optional<Runnable> onSuccess;

    private final Optional<Runnable> onFailure;

    private final byte[] headerBytes;

    private static final Gson GSON = new Gson();

    public SendMessage(Builder builder) {
        this.type = builder.type;

        // The body is serialized first because its UTF-8 byte length, not its char count, goes
        // into the header; "é" counts as 2 bytes.
        byte[] messageBytes = GSON.toJson(builder.dto).getBytes(StandardCharsets.UTF_8);
        // Sizes come from limit, not remaining. Each payload is sent from 0, whatever its
        // position, which matches the rewind in createDataBuffers.
        int[] payloadSizes = getPayloadSizes(builder.dataBuffers);
        this.headerBytes = createHeader(type, messageBytes.length, payloadSizes);
        this.messageBuffer = createMessageBuffer(headerBytes, messageBytes);
        // Index 0 holds the header and body, followed by the payloads, so the array is the whole
        // transmission in order.
        this.dataBuffers = createDataBuffers(messageBuffer, builder.dataBuffers);
        this.onProgress = builder.onProgress;
        this.onSuccess = builder.onSuccess;
        this.onFailure = builder.onFailure;
        this.deliveryMode = builder.deliveryMode;
    }

    public String getType() {
        return type;
    }

    public ByteBuffer getMessageBuffer() {
        // A read-only view shares content with the original but has its own position. Callers
        // cannot modify the data, and each call starts at position 0.
        return messageBuffer.asReadOnlyBuffer();
    }

    public ByteBuffer[] getDataBuffers() {
        ByteBuffer[] readOnlyBuffers = new ByteBuffer[dataBuffers.length];
        for (int i = 0; i < dataBuffers.length; i++) {
            readOnlyBuffers[i] = dataBuffers[i].asReadOnlyBuffer();
        }
        return readOnlyBuffers;
    }

    public Optional<ProgressConsumer> getOnProgress() {
        return onProgress;
    }

    public Optional<Runnable> getOnSuccess() {
        return onSuccess;
    }

    public Optional<Runnable> getOnFailure() {
        return onFailure;
    }

    public DeliveryMode getDeliveryMode() {
        return deliveryMode;
    }

    public static Builder createSendMessage() {
        return new Builder();
    }

    /**
     * Creates a complete buffer array containing the message buffer at the first index, followed by
     * the data buffers that afterwards comprise the data in this transmission.
     * 
     * @param message The buffer with the entire message.
     * @param payload An array of buffers with the desired payload.
     * @return An array of buffers with the message buffer at index 0 and the payloads following in
     *         order.
     */
    private ByteBuffer[] createDataBuffers(ByteBuffer message, ByteBuffer... payload) {
        // One extra slot for the message buffer ahead of the payloads.
        ByteBuffer[] buffers = new ByteBuffer[payload.length + 1];
        buffers[0] = message;

        for (int i = 0; i < payload.length; i++) {
            // read-only view rewound so it is positioned at 0
            ByteBuffer payloadBuffer = payload[i].asReadOnlyBuffer();
            payloadBuffer.rewind();
            buffers[i + 1] = payloadBuffer;
        }
        return buffers;
    }

    private int[] getPayloadSizes(ByteBuffer... payloadBuffers) {
        int[] payloadSizes = new int[payloadBuffers.length];
        for (int i = 0; i < payloadSizes.length; i++) {
            payloadSizes[i] = payloadBuffers[i].limit();
        }
        return payloadSizes;
    }

    private byte[] createHeader(String type, int bodyLength, int[] payloadSizes) {
        MessageHeader header = MessageHeader.create().type(type).bodyLength(bodyLength)
                .payloadSizes(payloadSizes).build();
        byte[] headerBytes = GSON.toJson(header).getBytes(StandardCharsets.UTF_8);
        return headerBytes;
    }

    /**
     * Creates a ByteBuffer with the entire contents of a remote message. The returned message has
     * the header size first, followed by the header bytes, followed by the message body.
     * 
     * @param headerBytes The serialized header.
     * @param messageBytes The serialized message body.
     * @return A buffer positioned at 0 holding the whole message.
     */
    private ByteBuffer createMessageBuffer(byte[] headerBytes, byte[] messageBytes) {
        // 4 bytes for the length prefix. For example, a 30-byte header and a 12-byte body give 46
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(4 + headerBytes.length + messageBytes.length);
        // ByteBuffer writes big-endian by default, the same order Netty's readInt reads on
        // receipt.
        buffer.putInt(headerBytes.length);
        buffer.put(headerBytes);
        buffer.put(messageBytes);
        // The buffer is filled exactly to capacity, so rewind leaves the limit at the end of the
        // data.
        buffer.rewind();
        return buffer;
    }

    public static class Builder {
        /**
         * Defaults are no payloads, no callbacks and SERIAL delivery.
         */
        private ByteBuffer[] dataBuffers = new ByteBuffer[0];

        private String type;

        private Object dto;

        private Optional<ProgressConsumer> onProgress = Optional.empty();

        private Optional<Runnable> onSuccess = Optional.empty();

        private Optional<Runnable> onFailure = Optional.empty();

        private DeliveryMode deliveryMode = DeliveryMode.SERIAL;

        public Builder dataBuffers(ByteBuffer... dataBuffers) {
            // The array is stored as given. Payload contents stay shared, since the constructor
            // takes only read-only views.
            this.dataBuffers = dataBuffers;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder dto(Object dto) {
            this.dto = dto;
            return this;
        }

        public Builder onProgress(Optional<ProgressConsumer> onProgress) {
            this.onProgress = onProgress;
            return this;
        }

        public Builder onSuccess(Optional<Runnable> onSuccess) {
            this.onSuccess = onSuccess;
            return this;
        }

        public Builder onFailure(Optional<Runnable> onFailure) {
            this.onFailure = onFailure;
            return this;
        }

        public Builder deliveryMode(DeliveryMode deliveryMode) {
            this.deliveryMode = deliveryMode;
            return this;
        }

        public SendMessage build() {
            return new SendMessage(this);
        }

    }
}
