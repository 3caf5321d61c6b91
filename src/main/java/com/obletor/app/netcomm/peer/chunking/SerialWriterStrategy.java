package com.obletor.app.netcomm.peer.chunking;

import com.obletor.app.account.ProfileControl;
import com.obletor.core.netcomm.msg.DeliveryMode;
import com.obletor.core.util.SystemTime;

/*
 * Retry regime: a chunk may be retried once MIN_RETRY_TIME has passed since its last send attempt, until MAX_CHUNK_AGE
 * has passed since its first send attempt, after which it is expired.
 */
public class SerialWriterStrategy extends ChunkedMessageWriterStrategy
{
	/**
	 * Min period after which strategy can be used to retry outbound items.
	 */
	private static final long MIN_RETRY_TIME = 2000;//ms
	
	/**
	 * Time in ms, counted from the first send attempt, after which a message chunk expires.
	 */
	private static final long MAX_CHUNK_AGE = 30000;
	
	/**
	 * Maximum number of earlier chunks for which to await response before allowing further chunks to be written.
	 */
	private static final int MAX_ACK_WAIT_LIMIT = 10;
	
	/**
	 * Constructor
	 * @param sessionId The id of the peer session this instance is used to manage outbound message chunks against.
	 */
	public SerialWriterStrategy(String sessionId, ProfileControl profileControl, SystemTime systemTime)
	{
		super(sessionId, profileControl, systemTime, DeliveryMode.SERIAL);
	}

	/**
	 * A serial writer allows at most 10 chunks awaiting ack; a stream writer allows 20.
	 */
	@Override
	protected int getMaxAckWaitLimit()
	{
		return MAX_ACK_WAIT_LIMIT;
	}
	
	@Override
	protected boolean canRetry(MessageChunk waitingChunk)
	{
		// Example: first attempt at t=0 and last at t=5000. A retry is allowed from t=7001 until
		// t=29999. From t=30000 the chunk is expired instead.
		return isPastMinRetryPeriod(waitingChunk) && isBeforeMaxChunkAge(waitingChunk);
	}

	@Override
	protected boolean isExpired(MessageChunk waitingChunk)
	{
		// This is the exact negation of the age check, so canRetry and isExpired are never both
		// true for one chunk.
		return !isBeforeMaxChunkAge(waitingChunk);
	}
	
	private boolean isBeforeMaxChunkAge(MessageChunk waitingChunk)
	{
		return systemTime.currentTimeMillis() - waitingChunk.getFirstSendAttemptTime() < MAX_CHUNK_AGE;
	}
	
	private boolean isPastMinRetryPeriod(MessageChunk waitingChunk)
	{
		// Strict comparison: exactly 2000 ms after the last attempt is still too soon to retry.
		return systemTime.currentTimeMillis() - waitingChunk.getLastSendAttemptTime() > MIN_RETRY_TIME;
	}
}
