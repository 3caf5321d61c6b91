/*
 * Reader strategy for event delivery that expires a chunk collector once 15 seconds have passed
 * since its first chunk arrived, and never reports any collector as ready to jump the line.
 */
package com.obletor.app.netcomm.peer.chunking;

import com.obletor.app.account.ProfileControl;
import com.obletor.core.util.SystemTime;

import java.util.PriorityQueue;

public class EventReaderStrategy extends ChunkedMessageReaderStrategy {
  private static final long MAX_COLLECTOR_AGE = 15 * 1000; // 15 Seconds
  protected final SystemTime systemTime;

  public EventReaderStrategy(String sessionId, ProfileControl profileControl,
      SystemTime systemTime) {
    super(sessionId, profileControl);
    this.systemTime = systemTime;
  }

  @Override
  protected boolean isExpired(ChunkCollector collector) {
    // Strictly greater: at exactly 15000 ms of age the collector is not yet expired.
    return (systemTime.currentTimeMillis()
        - collector.getFirstReceivedChunkTimestamp()) > MAX_COLLECTOR_AGE;
  }

  @Override
  protected boolean hasReadyToLineJump(PriorityQueue<ChunkCollector> pollSafeCollectors) {
    return false;
  }

}
