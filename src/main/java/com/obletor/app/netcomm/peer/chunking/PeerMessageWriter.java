package com.obletor.app.netcomm.peer.chunking;

import com.obletor.app.netcomm.peer.handlers.PeerMessage;
import com.obletor.core.netcomm.msg.DeliveryMode;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The netcomm specialised component for managing outbound message chunks, accepting the outbound messages to be written,
 * keeping track of acknowledgement of messages, and managing outbound retry of message chunks. Calls through to the
 * backing strategy for each delivery mode.
 */
public class PeerMessageWriter
{
	/**
	 * Indexed by DeliveryMode ordinal. A mode with no strategy assigned in the constructor stays
	 * null and fails on dispatch.
	 */
	private final ChunkedMessageWriterStrategy[] writerStrategies = new ChunkedMessageWriterStrategy[DeliveryMode.values().length];

	/**
	 * Constructor
	 * @param sessionId The id of the peer session this instance is used to manage outbound message chunks against.
	 */
	PeerMessageWriter(String sessionId, PeerWriterStrategyInjectory writerStrategyInjectory)
	{
		// The order of assignment here has no effect. The read methods below fix the output order
		// on their own.
		writerStrategies[DeliveryMode.STREAM.ordinal()] = writerStrategyInjectory.createStreamWriterStrategy(sessionId);
		writerStrategies[DeliveryMode.SERIAL.ordinal()] = writerStrategyInjectory.createSerialWriterStrategy(sessionId);
		writerStrategies[DeliveryMode.EVENT.ordinal()] = writerStrategyInjectory.createEventWriterStrategy(sessionId);
	}
	
	/**
	 * Called by the message handler when a new message is ready to be sent.
	 * 
	 * Passes the message to the writer strategy of the message's delivery mode, which buffers its chunks for write.
	 * 
	 * @param peerMessage The message that is ready for sending.
	 */
	public void bufferChunksForWrite(PeerMessage peerMessage)
	{
		final ChunkedMessageWriterStrategy writerStrategy = getWriterStrategy(peerMessage.getDeliveryMode());
		writerStrategy.bufferChunksForWrite(peerMessage);
	}
	
	/**
	 * Called by the message handler when any acknowledgement that has been sent in response to a message chunk has been
	 * received.
	 * 
	 * Passes the acknowledgement to the writer strategy of its delivery mode.
	 * 
	 * @param receivedAck The acknowledgement that has been received.
	 */
	public void receiveAck(MessageChunkAck receivedAck)
	{
		// The ack's delivery mode must match the mode its chunk was written with, or the ack goes
		// to a strategy that never buffered that chunk.
		final ChunkedMessageWriterStrategy writerStrategy = getWriterStrategy(receivedAck.getDeliveryMode());
		writerStrategy.receiveAck(receivedAck);
	}
	
	/**
	 * Provides a stream of all outbound message chunks that are ready for write, taken from the stream, serial and event
	 * writer strategies in that order.
	 * 
	 * @return - stream of chunks ready for transmit.
	 */
	public Stream<MessageChunk> getReadyToSend()
	{
		// Every strategy is asked for its ready chunks now, not when the stream is consumed.
		// Stream chunks are offered first, then serial, then event.
		return Stream.of(getWriterStrategy(DeliveryMode.STREAM).getReadyToSend().stream(),
				getWriterStrategy(DeliveryMode.SERIAL).getReadyToSend().stream(),
				getWriterStrategy(DeliveryMode.EVENT).getReadyToSend().stream())
				.flatMap(Function.identity());
	}
	
	/**
	 * Provides a stream of all outbound message chunks that require retry, taken from the stream, serial and event writer
	 * strategies in that order.
	 * 
	 * @return chunks ready for retry.  
	 */
	public Stream<MessageChunk> findMessageForRetry()
	{
		// Uses the same stream, serial, event order as getReadyToSend. Stream strategies never
		// report chunks for retry.
		return Stream.of(getWriterStrategy(DeliveryMode.STREAM).findMessageForRetry().stream(),
				getWriterStrategy(DeliveryMode.SERIAL).findMessageForRetry().stream(),
				getWriterStrategy(DeliveryMode.EVENT).findMessageForRetry().stream())
				.flatMap(Function.identity());
	}
	
	private ChunkedMessageWriterStrategy getWriterStrategy(DeliveryMode deliveryMode)
	{
		final ChunkedMessageWriterStrategy writerStrategy = writerStrategies[deliveryMode.ordinal()];
		return writerStrategy;
	}
}
