/*
 * Queues outgoing peer messages as pre-cut chunks and hands the chunks out in send order, capping
 * how many may await acknowledgement at once. bufferChunksForWrite feeds waitingToSend, and
 * getReadyToSend moves chunks from the head message into chunksWaitingForAck. receiveAck removes
 * acked chunks and runs their success callbacks, while findMessageForRetry resends or fails the
 * rest. Subclasses decide the window size, when a chunk may be resent and when it has expired.
 */
package com.obletor.app.netcomm.peer.chunking;

import com.obletor.app.account.ProfileControl;
import com.obletor.app.netcomm.peer.handlers.PeerMessage;
import com.obletor.core.netcomm.msg.DeliveryMode;
import com.obletor.core.util.SystemTime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChunkedMessageWriterStrategy {
  private static final int WAITING_LOG_THRESHOLD = 50;
  private final String sessionId;
  private final ProfileControl profileControl;
  private final DeliveryMode deliveryMode;
  protected final SystemTime systemTime;
  /**
   * Messages whose chunks have not all been handed out yet, in sequence order; only the head
   * message is drained.
   */
  private final Queue<ChunkedWriteMessage> waitingToSend = new ConcurrentLinkedQueue<>();
  /**
   * Chunks that have been sent but not yet acked or expired; getMaxAckWaitLimit caps its size.
   */
  private final Queue<MessageChunk> chunksWaitingForAck = new ConcurrentLinkedQueue<>();
  /**
   * Stamped on each buffered message and then incremented, so the first message gets 0, the next
   * 1, and so on.
   */
  private int writeSequence = 0;
  private static final List<MessageChunk> EMPTY_LIST = List.of();
  private static final Logger LOG = LoggerFactory.getLogger(ChunkedMessageWriterStrategy.class);

  public ChunkedMessageWriterStrategy(String sessionId, ProfileControl profileControl,
      SystemTime systemTime, DeliveryMode deliveryMode) {
    this.sessionId = sessionId;
    this.profileControl = profileControl;
    this.systemTime = systemTime;
    this.deliveryMode = deliveryMode;
  }

  public void bufferChunksForWrite(PeerMessage peerMessage) {
    // The whole payload is cut into chunks here, at enqueue time, and the timestamp is taken now
    // rather than at send time.
    final var writeMessage =
        ChunkedWriteMessage.create().byteBuffer(peerMessage.getMessageData()).sessionId(sessionId)
            .userId(profileControl.getCurrentUserId()).deliveryMode(peerMessage.getDeliveryMode())
            .messageType(peerMessage.getMessageType()).writeSequence(writeSequence)
            .timestamp(systemTime.currentTimeMillis()).onProgress(peerMessage.getOnProgress())
            .onSuccess(peerMessage.getOnSuccess()).onFailure(peerMessage.getOnFailure())
            .chunkSize(peerMessage.getChunkSize()).build();
    waitingToSend.add(writeMessage);
    writeSequence++;
  }

  public List<MessageChunk> getReadyToSend() {
    LOG.debug("Getting ready to send chunks: session={} mode={} chunksWaitingForAck={}", sessionId,
        deliveryMode, chunksWaitingForAck.size());
    final var readyToSend = new ArrayList<MessageChunk>();
    // Example: with a limit of 10 and 4 chunks awaiting ack, this call returns at most 6 chunks,
    // possibly spanning several queued messages.
    while (!waitingToSend.isEmpty() && chunksWaitingForAck.size() < getMaxAckWaitLimit()) {
      // Peek rather than poll: a message with more chunks than free slots stays at the head,
      // partly drained, and resumes on the next call, so later messages never overtake it.
      ChunkedWriteMessage outboundMessage = waitingToSend.peek();
      LOG.debug(
          "Sending outbound chunks: session={} mode={} sequence={} messageType={} remainingChunks={}",
          sessionId, deliveryMode, outboundMessage.getWriteSequence(),
          outboundMessage.getMessageType(), outboundMessage.remaining());
      while (chunksWaitingForAck.size() < getMaxAckWaitLimit() && outboundMessage.hasChunks()) {
        final var chunk = outboundMessage.getChunk();
        // The first call also fixes the chunk's first-send time, which the subclass uses for
        // expiry.
        chunk.setLastSendAttemptTime(systemTime.currentTimeMillis());
        readyToSend.add(chunk);
        chunksWaitingForAck.add(chunk);
        logSendingChunk(chunk);
      }
      // Also true for an empty payload, or after a chunk failure cleared the message's remaining
      // chunks, so such messages are dropped here.
      if (outboundMessage.isDone()) {
        LOG.debug("Sent outbound message: session={} mode={} sequence={} messageType={}", sessionId,
            deliveryMode, outboundMessage.getWriteSequence(), outboundMessage.getMessageType());
        waitingToSend.remove();
      }
    }
    return readyToSend;
  }

  public void receiveAck(MessageChunkAck ack) {
    logChunkAckReceived(ack);
    // Matches by sequence and chunk number; a duplicate ack finds nothing, so the success callback
    // runs at most once per waiting chunk.
    chunksWaitingForAck.removeIf(waitingChunk -> {
      if (ack.isForChunk(waitingChunk)) {
        waitingChunk.ackReceived();
        return true;
      }
      return false;
    });
    LOG.debug("session={} mode={} found {} still waiting for ack", sessionId, deliveryMode,
        chunksWaitingForAck.size());
  }

  public List<MessageChunk> findMessageForRetry() {
    final int waiting = chunksWaitingForAck.size();
    if (waiting > 0) {
      LOG.debug("session={} mode={} found {} waiting for ack.", sessionId, deliveryMode, waiting);
      final Iterator<MessageChunk> waitingIterator = chunksWaitingForAck.iterator();
      final List<MessageChunk> retryChunks = new LinkedList<>();
      if (waiting > WAITING_LOG_THRESHOLD) {
        LOG.debug("session={} mode={} found more than {} waiting for ack.  Count={}", sessionId,
            deliveryMode, WAITING_LOG_THRESHOLD, waiting);
      }
      // Chunks that are neither retryable nor expired, such as one resent too recently, stay
      // waiting untouched.
      while (waitingIterator.hasNext()) {
        final var waitingChunk = waitingIterator.next();
        if (canRetry(waitingChunk)) {
          retryChunks.add(waitingChunk);
          // Resetting the last-send time makes the chunk wait out the retry interval again before
          // its next resend.
          waitingChunk.setLastSendAttemptTime(systemTime.currentTimeMillis());
        } else if (isExpired(waitingChunk)) {
          logFailedChunkSend(waitingChunk);
          waitingChunk.deliveryFailed();
          // Removing the expired chunk frees a slot for getReadyToSend; its failure callback has
          // already run.
          waitingIterator.remove();
        }
      }
      return retryChunks;
    }
    // A shared immutable empty list, so callers must not add to the result when nothing is
    // waiting.
    return EMPTY_LIST;
  }

  int waitingCount() {
    return chunksWaitingForAck.size();
  }

  protected abstract boolean isExpired(MessageChunk chunk);

  protected abstract boolean canRetry(MessageChunk waitingChunk);

  protected abstract int getMaxAckWaitLimit();

  private void logFailedChunkSend(MessageChunk chunk) {
    LOG.info("Failed to send chunk due to timeout: session={} mode={} sequence={} chunk={}/{}",
        chunk.getSessionId(), chunk.getDeliveryMode(), chunk.getSequence(), chunk.getChunkNumber(),
        chunk.getTotalChunks());
  }

  private void logSendingChunk(final MessageChunk chunk) {
    LOG.debug("Sending chunk: session={} mode={} sequence={} chunk={}/{}", chunk.getSessionId(),
        chunk.getDeliveryMode(), chunk.getSequence(), chunk.getChunkNumber(),
        chunk.getTotalChunks());
  }

  private void logChunkAckReceived(final MessageChunkAck chunkAck) {
    LOG.debug("Message chunk ack: session={} mode={} sequence={} chunk={}/{}",
        chunkAck.getSessionId(), chunkAck.getDeliveryMode(), chunkAck.getSequence(),
        chunkAck.getChunkNumber(), chunkAck.getTotalChunks());
  }
}
