/*
 * Writer strategy for event delivery: at most 10 chunks may await acknowledgement, a chunk is
 * resent once more than 200 ms have passed since its last send, and it expires 15 seconds after
 * its first send.
 */
package com.obletor.app.netcomm.peer.chunking;

import com.obletor.app.account.ProfileControl;
import com.obletor.core.netcomm.msg.DeliveryMode;
import com.obletor.core.util.SystemTime;

public class EventWriterStrategy extends ChunkedMessageWriterStrategy {
  private static final long MIN_RETRY_TIME = 200;
  private static final long MAX_CHUNK_AGE = 15000;
  private static final int MAX_ACK_WAIT_LIMIT = 10;

  public EventWriterStrategy(String sessionId, ProfileControl profileControl,
      SystemTime systemTime) {
    super(sessionId, profileControl, systemTime, DeliveryMode.EVENT);
  }

  @Override
  protected int getMaxAckWaitLimit() {
    return MAX_ACK_WAIT_LIMIT;
  }

  @Override
  protected boolean canRetry(MessageChunk waitingChunk) {
    // Example: for a chunk first sent at 0 and last sent at 1000, at 1150 it is neither retried
    // nor expired; at 15000 its age is no longer below the limit, so it is expired and retrying
    // stops.
    return isPastMinRetryPeriod(waitingChunk) && isBeforeMaxChunkAge(waitingChunk);
  }

  @Override
  protected boolean isExpired(MessageChunk waitingChunk) {
    return !isBeforeMaxChunkAge(waitingChunk);
  }

  private boolean isBeforeMaxChunkAge(MessageChunk waitingChunk) {
    final var currentTime = systemTime.currentTimeMillis();
    return (currentTime - waitingChunk.getFirstSendAttemptTime()) < MAX_CHUNK_AGE;
  }

  private boolean isPastMinRetryPeriod(MessageChunk waitingChunk) {
    final var currentTime = systemTime.currentTimeMillis();
    return (currentTime - waitingChunk.getLastSendAttemptTime()) > MIN_RETRY_TIME;
  }
}
