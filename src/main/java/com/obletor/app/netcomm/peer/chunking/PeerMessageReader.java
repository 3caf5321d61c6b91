package com.obletor.app.netcomm.peer.chunking;

import com.google.inject.Inject;
import com.obletor.core.netcomm.msg.DeliveryMode;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The netcomm specialised component for managing inbound message chunks, providing re-assembly of all inbound message 
 * chunks into the full contained messages. Calls through to the backing strategy for each delivery mode.
 */
public class PeerMessageReader
{
	/**
	 * Indexed by DeliveryMode ordinal and sized from values(). A mode that gets no strategy in the
	 * constructor keeps a null slot, and a chunk in that mode would fail on dispatch.
	 */
	private final ChunkedMessageReaderStrategy[] readerStrategies = new ChunkedMessageReaderStrategy[DeliveryMode.values().length];
	
	/**
	 * Constructor
	 * @param sessionId The id of the peer session this instance is used to manage inbound message chunks against.
	 */
	@Inject
	public PeerMessageReader(String sessionId, PeerReaderStrategyInjectory readerStrategyInjectory)
	{
		readerStrategies[DeliveryMode.SERIAL.ordinal()] = readerStrategyInjectory.createSerialReaderStrategy(sessionId);
		readerStrategies[DeliveryMode.STREAM.ordinal()] = readerStrategyInjectory.createStreamReaderStrategy(sessionId);
		readerStrategies[DeliveryMode.EVENT.ordinal()] = readerStrategyInjectory.createEventReaderStrategy(sessionId);
	}
	
	/**
	 * Called by the message handler each time a new message chunk is received.
	 * 
	 * Passes the chunk to the reader strategy of the chunk's delivery mode.
	 * 
	 * @param messageChunk The message chunk that has been received.
	 * @return - the acknowledgement produced by the reader strategy for this chunk. 
	 */
	public MessageChunkAck receiveMessageChunk(MessageChunk messageChunk)
	{
		// Routes by the chunk's own delivery mode. A null mode throws NullPointerException from
		// ordinal().
		final ChunkedMessageReaderStrategy readerStrategy = getReaderStrategy(messageChunk.getDeliveryMode());
		return readerStrategy.receiveMessageChunk(messageChunk);
	}
	
	/**
	 * Provides a stream of all inbound message chunks that are ready to be processed by the message handler, taken from the
	 * stream, serial and event reader strategies in that order.
	 * 
	 * @return - stream of messages that are ready for processing.
	 */
	public Stream<MessageChunk> getReadyToProcess()
	{
		// All three strategies are queried when this method is called; only the joining is lazy.
		// Stream chunks always come before serial chunks, and serial before event.
		return Stream.of(getReaderStrategy(DeliveryMode.STREAM).getReadyToProcess().stream(),
				getReaderStrategy(DeliveryMode.SERIAL).getReadyToProcess().stream(),
				getReaderStrategy(DeliveryMode.EVENT).getReadyToProcess().stream())
				.flatMap(Function.identity());
	}
	
	private ChunkedMessageReaderStrategy getReaderStrategy(DeliveryMode deliveryMode)
	{
		final ChunkedMessageReaderStrategy readerStrategy = readerStrategies[deliveryMode.ordinal()];
		return readerStrategy;
	}
}
