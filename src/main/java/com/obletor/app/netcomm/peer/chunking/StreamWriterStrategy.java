package com.obletor.app.netcomm.peer.chunking;

import com.obletor.app.account.ProfileControl;
import com.obletor.core.netcomm.msg.DeliveryMode;
import com.obletor.core.util.SystemTime;

public class StreamWriterStrategy extends ChunkedMessageWriterStrategy
{
	/**
	 * Time in ms, counted from the chunk's timestamp, after which a message chunk expires.
	 */
	private static final long MAX_CHUNK_AGE = 2000;
	
	/**
	 * Maximum number of earlier chunks for which to await response before allowing further chunks to be written.
	 */
	private static final int MAX_ACK_WAIT_LIMIT = 20;
	
	/**
	 * Constructor
	 * @param sessionId The id of the peer session this instance is used to manage outbound message chunks against.
	 */
	public StreamWriterStrategy(String sessionId, ProfileControl profileControl, SystemTime systemTime)
	{
		super(sessionId, profileControl, systemTime, DeliveryMode.STREAM);
	}

	/**
	 * Allows twice as many chunks awaiting ack as serial does.
	 */
	@Override
	protected int getMaxAckWaitLimit()
	{
		return MAX_ACK_WAIT_LIMIT;
	}
	
	@Override
	protected boolean canRetry(MessageChunk waitingChunk)
	{
		// Stream chunks are never retried.
		return false;
	}

	@Override
	protected boolean isExpired(MessageChunk waitingChunk)
	{
		return !isBeforeMaxChunkAge(waitingChunk);
	}
	
	private boolean isBeforeMaxChunkAge(MessageChunk waitingChunk)
	{
		// Age is counted from the chunk's timestamp, not from a send attempt. A chunk stamped at
		// t=0 is expired from t=2000.
		return systemTime.currentTimeMillis() - waitingChunk.getTimestamp() < MAX_CHUNK_AGE;
	}
}
