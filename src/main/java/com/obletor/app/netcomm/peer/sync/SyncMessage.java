/*
 * Periodic sync datagram whose timestamp exists only in memory. getByteBuf writes just the base
 * header. A locally built message keeps the send time set on its builder, while a parsed one keeps
 * the receive time passed to its constructor.
 */
package com.obletor.app.netcomm.peer.sync;

import com.obletor.core.netcomm.DatagramMessageType;
import com.obletor.core.netcomm.udp.UdpSessionMessage;

import io.netty.buffer.ByteBuf;

/**
 * Message sent to periodically sync with a peer
 */
public class SyncMessage extends UdpSessionMessage {

    private final long timestamp;


    public SyncMessage(SyncMessage.Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
    }

    /**
     * The timestamp here is the caller-supplied receive time; nothing is read from the buffer for
     * it.
     */
    public SyncMessage(ByteBuf messageBuf, long receiveTime) {
        super(messageBuf);
        this.timestamp = receiveTime;
    }

    public DatagramMessageType getType() {
        return DatagramMessageType.SYNC;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public ByteBuf getByteBuf() {
        // The timestamp is not written, so the receiver cannot learn the sender's send time from
        // the bytes.
        return getBaseBuffer(BASE_MESSAGE_SIZE);
    }

    public static SyncMessage.Builder create() {
        return new Builder();
    }

    public static class Builder extends UdpSessionMessage.Builder<Builder> {
        /**
         * Stays 0 if timestamp() is never called before build().
         */
        private long timestamp; // Sender local time

        public SyncMessage build() {
            return new SyncMessage(this);
        }

        public SyncMessage.Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }

}
