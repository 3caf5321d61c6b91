/*
 * Acknowledgement datagram for a sync, carrying only the base session-message fields. It is built
 * through Builder for sending or parsed from a buffer on receipt, and PeerSync matches it to an
 * outstanding sync by its sequence.
 */
package com.obletor.app.netcomm.peer.sync;

import com.obletor.core.netcomm.DatagramMessageType;
import com.obletor.core.netcomm.udp.UdpSessionMessage;

import io.netty.buffer.ByteBuf;

/**
 * Message sent by peer to acknowledge receipt of a sync message.
 */
public class SyncAckMessage extends UdpSessionMessage {


    public SyncAckMessage(SyncAckMessage.Builder builder) {
        super(builder);
    }

    public SyncAckMessage(ByteBuf byteBuf) {
        super(byteBuf);
    }

    public static SyncAckMessage.Builder builder() {
        return new SyncAckMessage.Builder();
    }

    public DatagramMessageType getType() {
        return DatagramMessageType.SYNC_ACK;
    }

    @Override
    public ByteBuf getByteBuf() {
        // Writes only the base header of BASE_MESSAGE_SIZE bytes; there is no payload of its own.
        return getBaseBuffer(BASE_MESSAGE_SIZE);
    }

    public static class Builder extends UdpSessionMessage.Builder<SyncAckMessage.Builder> {

        public SyncAckMessage build() {
            return new SyncAckMessage(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
