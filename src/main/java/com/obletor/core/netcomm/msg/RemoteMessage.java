package com.obletor.core.netcomm.msg;

import io.netty.buffer.ByteBuf;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;

/**
 * Base for received messages. Holds one direct buffer per declared payload size and fills them in
 * order.
 */
@Slf4j
public abstract class RemoteMessage {

    private final int payloadCount;

    private final ByteBuffer[] payloadBuffers;

    private int writeIndex = 0;

    private final InetSocketAddress senderAddress;

    private final String sessionId;

    private final String userId;

    private long receivedTime;

    private ByteBuffer currentBuffer;

    public RemoteMessage(MessageConfig messageConfig) {
        this.sessionId = messageConfig.getSessionId();
        this.userId = messageConfig.getUserId();
        this.senderAddress = messageConfig.getSenderAddress();

        int[] payloadSizes = messageConfig.getPayloadSizes();
        this.payloadCount = payloadSizes.length;
        this.payloadBuffers = new ByteBuffer[payloadCount];
        // With no payloads, currentBuffer stays null. write(byte) rejects that case, and
        // write(ByteBuf) copies nothing because hasRemaining is false.
        if (payloadCount > 0) {
            for (int i = 0; i < payloadSizes.length; i++) {
                this.payloadBuffers[i] = ByteBuffer.allocateDirect(payloadSizes[i]);
            }
            this.currentBuffer = this.payloadBuffers[0];
        }
    }

    /**
     * Indicates whether this object has received all the payload data that this message needs.
     * 
     * @return true if this message is complete.
     */
    public boolean isComplete() {
        return !hasRemaining();
    }

    /**
     * Indicates whether this object is still expecting more payload.
     * 
     * @return true if this message still needs payloads to be fully received.
     */
    public boolean hasRemaining() {
        // Must have at least one payload buffer to be valid;
        if (payloadCount > 0) {
            // Buffers fill strictly in order, so only the last buffer's free space is checked.
            return payloadBuffers[payloadCount - 1].hasRemaining();
        }
        return false;
    }

    /**
     * This should only be used when reading a single byte at a time from the network. Otherwise
     * this will be less efficient than write(ByteBuf).
     * 
     * @param sample The byte to append to the payload.
     */
    public void write(byte sample) {
        if (payloadCount == 0) {
            throw new ReceiveMessageException("This message does not support payloads.");
        }

        // Moves to the next buffer only once the current one is full. Writing past the last buffer
        // throws ArrayIndexOutOfBoundsException.
        if (!currentBuffer.hasRemaining()) {
            currentBuffer = payloadBuffers[++writeIndex];
        }
        currentBuffer.put(sample);
    }

    public void write(ByteBuf buffer) {
        // Stops when the source is drained or every payload buffer is full. Any extra bytes stay
        // unread in the source.
        while (buffer.isReadable() && hasRemaining()) {
            if (!currentBuffer.hasRemaining()) {
                currentBuffer = payloadBuffers[++writeIndex];
            }
            transferBytes(buffer, currentBuffer);
        }
    }

    private void transferBytes(ByteBuf src, ByteBuffer dest) {
        // readBytes(ByteBuffer) fills the whole destination, so a smaller source goes through a
        // slice limited to what is readable. For example, 10 bytes free and 4 readable copies 4
        // and advances the position by 4.
        if (src.readableBytes() < dest.remaining()) {
            int length = src.readableBytes();

            // Transfer all remaining source bytes into part of the destination buffer.
            ByteBuffer tempSlice = dest.slice().limit(length);
            src.readBytes(tempSlice);
            // This advances the position of the destination buffer by the same amount that was read
            // from the source.
            dest.position(dest.position() + length);
        } else {
            src.readBytes(dest);
        }
    }

    public abstract String getMessageType();

    public void logMessage(Logger log) {
        // No action
    }

    public InetSocketAddress getSenderPublicAddress() {
        return this.senderAddress;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    /**
     * Rewinds every buffer so readers start at 0. This also resets write progress, so call it only
     * once the message is complete.
     */
    public ByteBuffer[] getPayload() {
        for (ByteBuffer buffer : payloadBuffers) {
            buffer.rewind();
        }
        return payloadBuffers;
    }

    /**
     * Passes only when requestorId equals the user id from the config. A null requestorId always
     * fails.
     */
    protected void validateUserId(String requestorId) {
        String authenticatedUserId = getUserId();
        if (requestorId != null && requestorId.contentEquals(authenticatedUserId)) {
            return;
        }

        String message = String.format(
                "requestorId=%s does not match authenticated userId=%s",
                requestorId, authenticatedUserId);
        log.error(message);
        throw new RemoteMessageSecurityException(message);
    }
}
