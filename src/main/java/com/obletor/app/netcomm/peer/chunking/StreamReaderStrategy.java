package com.obletor.app.netcomm.peer.chunking;

import com.obletor.app.account.ProfileControl;
import com.obletor.core.util.SystemTime;

import java.util.PriorityQueue;

public class StreamReaderStrategy extends ChunkedMessageReaderStrategy
{
	/**
	 * Maximum acceptable latency of stream messages. 
	 * Collectors that do not complete within this time period of the first chunk being received are abandoned as expired.
	 */
	private static final long MAX_COLLECTOR_AGE = 2000;
	
	/**
	 * A ready collector may line jump once more than this time has passed since its first chunk was received.
	 */
	private static final long MAX_READY_AGE = 1000;

	protected final SystemTime systemTime;
	
	/**
	 * Constructor
	 * @param sessionId The id of the peer session this instance is used to manage inbound message chunks against.
	 */
	public StreamReaderStrategy(String sessionId, ProfileControl profileControl, SystemTime systemTime)
	{
		super(sessionId, profileControl);
		this.systemTime = systemTime;
	}
	
	/**
	 * Determines if the given chunk collector has expired.
	 * 
	 * @param collector the message collector to check.
	 * @return true if the chunk collector has expired.
	 */
	@Override
	protected boolean isExpired(ChunkCollector collector)
	{
		// Measured from the first chunk, unlike serial. The whole message must complete within
		// 2000 ms, however steadily its chunks arrive.
		return (systemTime.currentTimeMillis() - collector.getFirstReceivedChunkTimestamp() > MAX_COLLECTOR_AGE);
	}
	
	@Override
	protected boolean hasReadyToLineJump(PriorityQueue<ChunkCollector> collectors)
	{
		long time = systemTime.currentTimeMillis();
		// Scans every collector, not just the queue head. Example: a ready collector whose first
		// chunk came at t=0 can jump the line from t=1001.
		return collectors.stream().anyMatch(collector -> collector.isReady() && time - collector.getFirstReceivedChunkTimestamp() > MAX_READY_AGE);
	}
}
