/*
 * An acknowledgement datagram for one chunk, giving its delivery mode, chunk number and chunk
 * total after the base session header. It can be built for sending or decoded from a received
 * buffer, and the writer uses isForChunk to find which waiting chunk it acknowledges.
 */
package com.obletor.app.netcomm.peer.chunking;

import com.obletor.core.netcomm.DatagramMessageType;
import com.obletor.core.netcomm.msg.DeliveryMode;
import com.obletor.core.netcomm.udp.UdpSessionMessage;

import io.netty.buffer.ByteBuf;

public class MessageChunkAck extends UdpSessionMessage {
  private final int totalChunks;
  private final int chunkNumber;
  private final DeliveryMode deliveryMode;
  private static final int MESSAGE_SIZE = 45;

  public MessageChunkAck(Builder builder) {
    super(builder);
    this.deliveryMode = builder.deliveryMode;
    this.chunkNumber = builder.chunkNumber;
    this.totalChunks = builder.totalChunks;
  }

  public MessageChunkAck(ByteBuf receivedBuf) {
    super(receivedBuf);
    // Read in the same order getByteBuf writes them, after the base constructor has read its
    // header.
    this.deliveryMode = DeliveryMode.getEnum(receivedBuf.readByte());
    this.chunkNumber = receivedBuf.readInt();
    this.totalChunks = receivedBuf.readInt();
  }

  public static Builder builder() {
    return new Builder();
  }

  public DatagramMessageType getType() {
    return DatagramMessageType.CHUNK_ACK;
  }

  public DeliveryMode getDeliveryMode() {
    return deliveryMode;
  }

  public int getTotalChunks() {
    return totalChunks;
  }

  public int getChunkNumber() {
    return chunkNumber;
  }

  public boolean isForChunk(MessageChunk messageChunk) {
    // Only sequence and chunk number are compared; the delivery mode and total are ignored, so an
    // ack for chunk 3 of sequence 7 matches that chunk whatever else it carries.
    return this.getSequence() == messageChunk.getSequence()
        && this.getChunkNumber() == messageChunk.getChunkNumber();
  }

  @Override
  public ByteBuf getByteBuf() {
    // Unlike a chunk, the size here is a fixed constant because an ack carries no data.
    return getBaseBuffer(MESSAGE_SIZE).writeByte(deliveryMode.getByteValue())
        .writeInt(chunkNumber).writeInt(totalChunks);
  }

  public static class Builder extends UdpSessionMessage.Builder<Builder> {
    private DeliveryMode deliveryMode;
    private int totalChunks;
    private int chunkNumber;

    public MessageChunkAck build() {
      return new MessageChunkAck(this);
    }

    public Builder totalChunks(int totalChunks) {
      this.totalChunks = totalChunks;
      return this;
    }

    public Builder chunkNumber(int chunkNumber) {
      this.chunkNumber = chunkNumber;
      return this;
    }

    public Builder deliveryMode(DeliveryMode deliveryMode) {
      this.deliveryMode = deliveryMode;
      return this;
    }

    @Override
    protected Builder getThis() {
      return this;
    }
  }
}
