/*
 * Carries one outbound peer message as an immutable value: the data buffers, recipient address,
 * session and user ids, delivery mode, chunk size, message type and optional progress, success and
 * failure callbacks. Instances are made through Builder, whose setters return the builder for
 * chaining. Its build passes the builder itself to the constructor, which copies each field
 * across. Nothing is validated, so unset fields arrive as null or zero.
 */
package com.obletor.app.netcomm.peer.handlers;

import com.obletor.core.netcomm.msg.DeliveryMode;
import com.obletor.core.util.ProgressConsumer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Optional;

public class PeerMessage {
    /**
     * The array reference from the builder is stored as is, so later changes the caller makes to
     * its elements are seen here.
     */
    private final ByteBuffer[] messageData;
    private final InetSocketAddress recipient;
    /**
     * The three callbacks default to Optional.empty in the builder, so they are null only if a
     * caller passes null to a setter.
     */
    private final Optional<ProgressConsumer> onProgress;
    private final Optional<Runnable> onSuccess;
    private final Optional<Runnable> onFailure;
    private final String sessionId;
    private final String userId;
    private final DeliveryMode deliveryMode;
    /**
     * Zero when the builder's chunkSize was never called.
     */
    private final int chunkSize;
    private final String messageType;

    /**
     * Public, so a builder can also be passed here directly; build does exactly this.
     */
    public PeerMessage(Builder builder) {
        this.messageData = builder.messageData;
        this.recipient = builder.recipient;
        this.sessionId = builder.sessionId;
        this.userId = builder.userId;
        this.onProgress = builder.onProgress;
        this.onSuccess = builder.onSuccess;
        this.onFailure = builder.onFailure;
        this.deliveryMode = builder.deliveryMode;
        this.chunkSize = builder.chunkSize;
        this.messageType = builder.messageType;
    }

    public ByteBuffer[] getMessageData() {
        return messageData;
    }

    public InetSocketAddress getRecipient() {
        return recipient;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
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

    public int getChunkSize() {
        return chunkSize;
    }

    public String getMessageType() {
        return messageType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ByteBuffer[] messageData;
        private InetSocketAddress recipient;
        /**
         * Only the callback fields have defaults; every other field starts as null, or zero for
         * chunkSize.
         */
        private Optional<ProgressConsumer> onProgress = Optional.empty();
        private Optional<Runnable> onSuccess = Optional.empty();
        private Optional<Runnable> onFailure = Optional.empty();
        private String sessionId;
        private String userId;
        private DeliveryMode deliveryMode;
        private int chunkSize;
        private String messageType;

        public Builder() { }

        public Builder messageData(ByteBuffer[] messageData) {
            this.messageData = messageData;
            return this;
        }

        public Builder recipient(InetSocketAddress recipient) {
            this.recipient = recipient;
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

        public Builder chunkSize(int chunkSize) {
            this.chunkSize = chunkSize;
            return this;
        }

        public Builder messageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        /**
         * Creates a new message from the builder's current values on each call; the builder can be
         * reused, and messages built from it share the same data array.
         */
        public PeerMessage build() {
            return new PeerMessage(this);
        }
    }
}
