/*
 * Represents a single chunk of a message as a UDP session datagram, built either from a builder
 * for sending or decoded from a received buffer. On the wire it adds a size, a delivery-mode byte,
 * a chunk number and a total count after the base header, then the data bytes. It also carries
 * sender-side state: the first and last send times used for retry and expiry, and optional success
 * and failure callbacks that the writer runs on ack or timeout.
 */
package com.obletor.app.netcomm.peer.chunking;

import com.obletor.core.netcomm.DatagramMessageType;
import com.obletor.core.netcomm.msg.DeliveryMode;
import com.obletor.core.netcomm.udp.UdpSessionMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Optional;

public class MessageChunk extends UdpSessionMessage {
  private final int size;
  private final int chunkNumber;
  private final int totalChunks;
  private final byte[] data;
  private final long timestamp;
  private final Optional<Runnable> onSuccess;
  private final Optional<Runnable> onFailure;
  private final DeliveryMode deliveryMode;
  private long lastSendAttemptTime;
  private long firstSendAttemptTime;

  public static final int MESSAGE_SIZE = 50;

  public MessageChunk(Builder builder) {
    super(builder);
    this.size = builder.size;
    this.deliveryMode = builder.deliveryMode;
    this.chunkNumber = builder.chunkNumber;
    this.totalChunks = builder.totalChunks;
    this.data = builder.data;
    this.timestamp = builder.timestamp;
    // ofNullable lets a builder leave the callbacks unset; ackReceived and deliveryFailed then do
    // nothing.
    this.onSuccess = Optional.ofNullable(builder.onSuccess);
    this.onFailure = Optional.ofNullable(builder.onFailure);
    // Zero marks a chunk that has never been sent, and setLastSendAttemptTime relies on it.
    this.lastSendAttemptTime = 0;
    this.firstSendAttemptTime = 0;
  }

  public MessageChunk(ByteBuf buffer, long timestamp) {
    super(buffer);
    // Fields are read in the same order getByteBuf writes them, after the base constructor has
    // read its header.
    this.size = buffer.readInt();
    this.deliveryMode = DeliveryMode.getEnum(buffer.readByte());
    this.chunkNumber = buffer.readInt();
    this.totalChunks = buffer.readInt();
    // Checked before allocating, so a bad size cannot create an oversized array: a size of 1200
    // with 800 readable bytes throws instead.
    if (size < 0 || size > buffer.readableBytes()) {
      throw new IndexOutOfBoundsException(
          "chunk size " + size + " does not fit readable bytes " + buffer.readableBytes());
    }
    this.data = new byte[size];
    // The timestamp is supplied by the caller because it is not part of the encoded form.
    this.timestamp = timestamp;
    this.onSuccess = Optional.empty();
    this.onFailure = Optional.empty();
    buffer.readBytes(data);
  }

  public DatagramMessageType getType() {
    return DatagramMessageType.CHUNK;
  }

  public int getChunkSize() {
    return size;
  }

  public DeliveryMode getDeliveryMode() {
    return deliveryMode;
  }

  public int getChunkNumber() {
    return chunkNumber;
  }

  public int getTotalChunks() {
    return totalChunks;
  }

  @Override
  public ByteBuf getByteBuf() {
    // The buffer size is a fixed constant plus the data length.
    return getBaseBuffer(MESSAGE_SIZE + size).writeInt(size).writeByte(deliveryMode.getByteValue())
        .writeInt(chunkNumber).writeInt(totalChunks).writeBytes(data);
  }

  public ByteBuf getDataBuf() {
    // Wraps the array without copying, so the returned buffer shares this chunk's data.
    return Unpooled.wrappedBuffer(data);
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public void ackReceived() {
    onSuccess.ifPresent(listener -> listener.run());
  }

  public void deliveryFailed() {
    onFailure.ifPresent(listener -> listener.run());
  }

  public long getFirstSendAttemptTime() {
    return firstSendAttemptTime;
  }

  public long getLastSendAttemptTime() {
    return lastSendAttemptTime;
  }

  public void setLastSendAttemptTime(long lastSendAttemptTime) {
    // Only the first send sets the first-send time, so retries update just the last-send time; a
    // time of zero would leave it unset.
    if (this.firstSendAttemptTime == 0) {
      this.firstSendAttemptTime = lastSendAttemptTime;
    }
    this.lastSendAttemptTime = lastSendAttemptTime;
  }

  public Optional<Runnable> getOnSuccess() {
    return onSuccess;
  }

  public Optional<Runnable> getOnFailure() {
    return onFailure;
  }

  public static Builder create() {
    return new Builder();
  }

  public static class Builder extends UdpSessionMessage.Builder<Builder> {
    private int size;
    private int chunkNumber;
    private int totalChunks;
    private long timestamp;
    private byte[] data;
    private Runnable onSuccess;
    private Runnable onFailure;
    private DeliveryMode deliveryMode;

    public Builder deliveryMode(DeliveryMode deliveryMode) {
      this.deliveryMode = deliveryMode;
      return this;
    }

    public Builder chunkNumber(int chunkNumber) {
      this.chunkNumber = chunkNumber;
      return this;
    }

    public Builder totalChunks(int totalChunks) {
      this.totalChunks = totalChunks;
      return this;
    }

    public Builder data(byte[] data) {
      this.data = data;
      // The size always follows the data length, so the two cannot disagree.
      this.size = data.length;
      return this;
    }

    public Builder timestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public MessageChunk build() {
      return new MessageChunk(this);
    }

    public Builder onSuccess(Runnable onSuccess) {
      this.onSuccess = onSuccess;
      return this;
    }

    public Builder onFailure(Runnable onFailure) {
      this.onFailure = onFailure;
      return this;
    }

    @Override
    protected Builder getThis() {
      return this;
    }
  }
}
