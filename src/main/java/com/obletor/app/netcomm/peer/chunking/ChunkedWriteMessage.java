/*
 * Cuts a message payload into numbered chunks up front and hands them to the writer one at a time.
 * It also turns the per-chunk ack and failure callbacks into message-level listeners. Each acked
 * chunk advances the progress listener and counts down the success listener, which was created
 * with the chunk total. A failed chunk clears whatever is still unsent and counts down the failure
 * listener, which was created with a count of one.
 */
package com.obletor.app.netcomm.peer.chunking;

import com.obletor.core.netcomm.msg.DeliveryMode;
import com.obletor.core.util.CountDownListener;
import com.obletor.core.util.ProgressConsumer;
import com.obletor.core.util.ProgressListener;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ChunkedWriteMessage {
  private final String messageType;
  private final int writeSequence;
  private final Optional<CountDownListener> chunkSentListener;
  private final Optional<ProgressListener> chunkProgressListener;
  private final Optional<CountDownListener> chunkFailedListener;
  private final Queue<MessageChunk> outboundChunks = new ConcurrentLinkedQueue<>();

  protected ChunkedWriteMessage(Builder builder) {
    messageType = builder.messageType;
    writeSequence = builder.writeSequence;
    // Computed before slicing because every chunk carries the total.
    final int totalChunks = calculateTotalChunks(builder.byteBuffers, builder.chunkSize);
    chunkSentListener = builder.onSuccess
      .map(listener -> Optional.of(new CountDownListener(totalChunks, listener)))
      .orElse(Optional.empty());
    chunkProgressListener = builder.onProgress
      .map(listener -> Optional.of(new ProgressListener(totalChunks, listener)))
      .orElse(Optional.empty());
    chunkFailedListener = builder.onFailure
      .map(l -> Optional.of(new CountDownListener(1, l)))
      .orElse(Optional.empty());
    // Numbering starts at 1 and continues across buffers: two buffers of 3 and 2 chunks yield
    // chunks 1 to 5.
    int chunkNumber = 1;
    for (ByteBuffer byteBuffer : builder.byteBuffers) {
      // ByteBuffer.get advances the position, so this loop consumes each buffer and leaves nothing
      // remaining in it.
      while (byteBuffer.hasRemaining()) {
        // Each chunk calls back into this message on success or failure, which is how chunk acks
        // reach the message-level listeners.
        final var messageChunkBuilder = MessageChunk.create()
          .sessionId(builder.sessionId)
          .userId(builder.userId)
          .chunkNumber(chunkNumber++)
          .totalChunks(totalChunks)
          .timestamp(builder.timestamp)
          .onSuccess(this::handleChunkSuccess)
          .onFailure(this::handleChunkFailure)
          .sequence(builder.writeSequence)
          .deliveryMode(builder.deliveryMode);
        final var dataChunk = createNextDataChunk(byteBuffer, builder.chunkSize);
        messageChunkBuilder.data(dataChunk);
        final var chunk = messageChunkBuilder.build();
        outboundChunks.add(chunk);
      }
    }
  }

  private void handleChunkFailure() {
    // Emptying the queue makes isDone true, so the writer drops this message and sends none of its
    // remaining chunks; chunks already sent are not affected.
    this.outboundChunks.clear();
    chunkFailedListener.ifPresent(c -> c.countDown());
  }

  private void handleChunkSuccess() {
    chunkProgressListener.ifPresent(c -> c.countProgress());
    chunkSentListener.ifPresent(c -> c.countDown());
  }

  public String getMessageType() {
    return messageType;
  }

  public int getWriteSequence() {
    return writeSequence;
  }

  public boolean hasChunks() {
    return !outboundChunks.isEmpty();
  }

  public boolean isDone() {
    return outboundChunks.isEmpty();
  }

  /**
   * Throws if the queue is empty, so callers check hasChunks first, as the writer does.
   */
  public MessageChunk getChunk() {
    return outboundChunks.remove();
  }

  public int remaining() {
    return outboundChunks.size();
  }

  private byte[] createNextDataChunk(ByteBuffer byteBuffer, int chunkSize) {
    byte[] dataChunk;
    // Example: 2500 bytes with a chunk size of 1000 give chunks of 1000, 1000, then 500 bytes.
    if (byteBuffer.remaining() > chunkSize) {
      dataChunk = new byte[chunkSize];
    } else {
      dataChunk = new byte[byteBuffer.remaining()];
    }
    byteBuffer.get(dataChunk);
    return dataChunk;
  }

  private int calculateTotalChunks(ByteBuffer[] byteBuffers, int chunkSize) {
    int totalChunks = 0;
    for (ByteBuffer byteBuffer : byteBuffers) {
      int size = byteBuffer.limit();
      // Rounds up: a limit of 2500 and a chunk size of 1000 give 2 full chunks plus one for the
      // 500 remainder, 3 in all; a chunk size of zero throws ArithmeticException here.
      int fullBufferCount = size / chunkSize;
      int remainder = size % chunkSize;
      if (remainder > 0) {
        totalChunks += fullBufferCount + 1;
      } else {
        totalChunks += fullBufferCount;
      }
    }
    return totalChunks;
  }

  public static Builder create() {
    return new Builder();
  }

  public static class Builder {
    private String messageType;
    private String sessionId;
    private String userId;
    private int writeSequence;
    private long timestamp;
    private ByteBuffer[] byteBuffers;
    private Optional<Runnable> onSuccess;
    private Optional<ProgressConsumer> onProgress;
    private Optional<Runnable> onFailure;
    private DeliveryMode deliveryMode;
    private int chunkSize;

    public Builder sessionId(String sessionId) {
      this.sessionId = sessionId;
      return this;
    }

    public Builder userId(String userId) {
      this.userId = userId;
      return this;
    }

    public Builder writeSequence(int writeSequence) {
      this.writeSequence = writeSequence;
      return this;
    }

    public Builder timestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder byteBuffer(ByteBuffer[] byteBuffer) {
      this.byteBuffers = byteBuffer;
      return this;
    }

    public ChunkedWriteMessage build() {
      return new ChunkedWriteMessage(this);
    }

    public Builder onSuccess(Optional<Runnable> onSuccess) {
      this.onSuccess = onSuccess;
      return this;
    }

    public Builder onProgress(Optional<ProgressConsumer> onProgress) {
      this.onProgress = onProgress;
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
  }
}
