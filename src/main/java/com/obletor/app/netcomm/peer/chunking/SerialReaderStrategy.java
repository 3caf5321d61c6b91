package com.obletor.app.netcomm.peer.chunking;

import com.obletor.app.account.ProfileControl;
import com.obletor.core.util.SystemTime;

import java.util.PriorityQueue;

/*
 * Serial reader strategy: a collector expires once no chunk has been received for it within 30 seconds.
 */
public class SerialReaderStrategy extends ChunkedMessageReaderStrategy
{
	/**
	 * Maximum time we wait for a chunk before abandoning the message collector.
	 */
	private static final long CHUNK_WAIT_TIMEOUT = 30000;
	
	protected final SystemTime systemTime;
	
	/**
	 * Constructor
	 * @param sessionId The id of the peer session this instance is used to manage inbound message chunks against.
	 */
	public SerialReaderStrategy(String sessionId, ProfileControl profileControl, SystemTime systemTime)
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
		// Measured from the last chunk received, so a message that keeps arriving never expires. A
		// gap of 30001 ms expires it; a gap of exactly 30000 ms does not.
		return (systemTime.currentTimeMillis() - collector.getLastReceivedChunkTimestamp() > CHUNK_WAIT_TIMEOUT);
	}
	
	/**
	 * Serial collectors are always processed in queue order.
	 */
	@Override
	protected boolean hasReadyToLineJump(PriorityQueue<ChunkCollector> collectors)
	{
		return false;	// ready collectors never line jump in terms of the processing
	}
}
