/*
 * Reassembles chunked messages for one session and releases them strictly in sequence order.
 * `receiveMessageChunk` files each chunk into the collector for its sequence, creating one when
 * needed, and returns an ack for every chunk. `getReadyToProcess` drains a sequence-ordered queue
 * of collectors and releases complete messages whose sequence equals the expected one. When the
 * head is stuck, subclasses decide via `isExpired` and `hasReadyToLineJump` whether to drop
 * collectors and move the expected sequence forward.
 */
package com.obletor.app.netcomm.peer.chunking;

import com.obletor.app.account.ProfileControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChunkedMessageReaderStrategy {
	
	private static final int MULTI_CHUNK_LOGGING_THRESHOLD = 50;
	private static final Logger log = LoggerFactory.getLogger(ChunkedMessageReaderStrategy.class);
	
	private final String sessionId;
	private final ProfileControl profileControl; 
	/**
	 * Ordered by sequence, so `peek` always returns the collector with the lowest sequence.
	 */
	private final PriorityQueue<ChunkCollector> collectors;
	
	/**
	 * Next sequence to release, starting at 0. Chunks below it are no longer collected.
	 */
	private int receiveSequence;
	/**
	 * Set after a drop. The next loop pass adopts the head's sequence as the expected one.
	 */
	private boolean reSequencing;
	
	public ChunkedMessageReaderStrategy(String sessionId, ProfileControl profileControl) {
		collectors = new PriorityQueue<>((cc1, cc2) -> cc1.getSequence() - cc2.getSequence());
		receiveSequence = 0;
		reSequencing = false;
		this.sessionId = sessionId;
		this.profileControl = profileControl;
	}

	public MessageChunkAck receiveMessageChunk(MessageChunk chunk) {
		logChunkReceived(chunk);	
		// Chunks of sequences already released or skipped are not stored, but they are still acked
		// below.
		if (chunk.getSequence() >= receiveSequence) {
			Optional<ChunkCollector> chunkCollector = searchForCollector(chunk.getSequence());
			if (chunkCollector.isPresent()) {
				chunkCollector.get().addChunk(chunk);
			} else {
				// No collector exists for this sequence, so this chunk starts one. This is why
				// each sequence has at most one collector.
				ChunkCollector newCollector = new ChunkCollector(chunk);
				collectors.add(newCollector);
				int totalChunks = newCollector.getTotalChunks();
				// Only messages of more than 50 chunks get a start log entry.
				if (totalChunks > MULTI_CHUNK_LOGGING_THRESHOLD) {
					log.debug("Started receiving message: session={} mode={} sequence={} totalChunks={}",
							newCollector.getSessionId(), newCollector.getDeliveryMode(), newCollector.getSequence(), totalChunks);
				}
			}
		}
		// The ack echoes the chunk's sequence, number, total and mode, along with this reader's
		// session id and the current user id.
		return createMessageChunkAck(chunk);
	}
	
	public List<MessageChunk> getReadyToProcess() {
		List<MessageChunk> readyMessageChunks = new ArrayList<>();
		if (collectors.isEmpty()) {
			return readyMessageChunks;
		}
		while (!collectors.isEmpty()) {
			ChunkCollector collector = collectors.peek();
			// Example: expecting 7, collector 7 expires and is dropped. The new head is 9, so
			// `receiveSequence` becomes 9 instead of waiting forever for 8.
			if (reSequencing) {
				receiveSequence = collector.getSequence();
				reSequencing = false;
			}
			// A complete collector with a higher sequence still waits. Example: expecting 4 with
			// ready head 5, nothing is released until 4 arrives or a drop resequences.
			if (collector.isReady() && collector.getSequence() == receiveSequence) {
				// Chunks are appended in chunk-number order, so callers get each message's chunks
				// contiguously and the messages themselves in sequence order.
				for (MessageChunk chunk : collector.getChunks()) {
					readyMessageChunks.add(chunk);
				}
				logProcessCollector(collector);
				collectors.remove();
				receiveSequence++;
			} else {
				// An expired head is dropped even if it is the expected sequence.
				if (isExpired(collector)) {	
					logExpiredDroppedCollector(collector);
					collectors.remove();
					reSequencing = true;
				} else {
					// The inner loop relies on `hasReadyToLineJump` returning true only when some
					// queued collector is ready. It removes every incomplete collector in front of
					// the first ready one. With no ready collector, `peek` would return null once
					// the queue empties.
					if (hasReadyToLineJump(collectors)) {
						// drop incomplete collectors ahead of the first ready one
						while (!collectors.peek().isReady()) {
							ChunkCollector blocker = collectors.remove();
							logDroppedBlockerCollector(blocker);
						}
						// On the next pass the ready head's sequence becomes the expected one, so
						// it is released immediately.
						reSequencing = true;
					} else {
						// The head is incomplete, unexpired and not overtaken, so processing waits
						// for more chunks.
						break;
					}
				}
			}
		}
		return readyMessageChunks;
	}
	
	protected abstract boolean hasReadyToLineJump(PriorityQueue<ChunkCollector> collectorQueue);
	
	protected abstract boolean isExpired(ChunkCollector collector);
	
	/**
	 * Linear scan in heap order, not sorted order. Sequences are unique per collector, so the
	 * first match is the only one.
	 */
	private Optional<ChunkCollector> searchForCollector(int sequence) {
		Optional<ChunkCollector> chunkCollector = Optional.empty();
		Iterator<ChunkCollector> collectorItr = collectors.iterator();
		while (collectorItr.hasNext()) {
			ChunkCollector next = collectorItr.next();
			if (next.getSequence() == sequence) {
				chunkCollector = Optional.of(next);
				break;
			}
		}
		return chunkCollector;
	}
	
	private MessageChunkAck createMessageChunkAck(MessageChunk chunk) {
		MessageChunkAck ack = MessageChunkAck.builder()
				.sessionId(sessionId)
				.userId(profileControl.getCurrentUserId())
				.sequence(chunk.getSequence())
				.deliveryMode(chunk.getDeliveryMode())
				.chunkNumber(chunk.getChunkNumber())
				.totalChunks(chunk.getTotalChunks())
				.build();
		return ack;
	}
	
	private void logChunkReceived(MessageChunk chunk) {
		log.debug("Message chunk received: session={} sequence={} chunk={}/{} mode={} size={}", 
				chunk.getSessionId(), chunk.getSequence(), chunk.getChunkNumber(), chunk.getTotalChunks(), 
				chunk.getDeliveryMode(), chunk.getChunkSize());
	}
	
	private void logExpiredDroppedCollector(ChunkCollector collector) {
		log.info("Dropped message due to expired chunk collector: session={} mode={} isReady={} sequence={} "
				+ "timestamp={} received={}/{} receiveSequence={}", collector.getSessionId(),
				collector.getDeliveryMode(),
				collector.isReady(), collector.getSequence(), collector.getFirstReceivedChunkTimestamp(),
				collector.getReceivedChunks(), collector.getTotalChunks(), receiveSequence);
	}
	
	private void logDroppedBlockerCollector(ChunkCollector collector) {
		log.info("Dropped message due to waiting collector blocking others: session={} mode={} isReady={} sequence={} "
				+ "timestamp={} received={}/{} receiveSequence={}", collector.getSessionId(),
				collector.getDeliveryMode(), collector.isReady(), 
				collector.getSequence(), collector.getFirstReceivedChunkTimestamp(),
				collector.getReceivedChunks(), collector.getTotalChunks(), receiveSequence);	
	}
	
	private void logProcessCollector(ChunkCollector collector) {
		log.debug("Ready to process chunk collector: session={} mode={} isReady={} sequence={} "
				+ "timestamp={} received={}/{} receiveSequence={} queuedCollectors={}", collector.getSessionId(),
				collector.getDeliveryMode(), collector.isReady(), 
				collector.getSequence(), collector.getFirstReceivedChunkTimestamp(),
				collector.getReceivedChunks(), collector.getTotalChunks(), receiveSequence, collectors.size());
		int totalChunks = collector.getTotalChunks();
		if (totalChunks > MULTI_CHUNK_LOGGING_THRESHOLD) {
			// Elapsed time runs from the first chunk's timestamp to now in milliseconds. Example:
			// 100 chunks over 2000 ms logs 20.000 ms/chunk.
			long currentTime = System.currentTimeMillis();
			long transferTime = currentTime - collector.getFirstReceivedChunkTimestamp();
			double rate = (double)transferTime / (double)totalChunks;
			String message = String.format("Transferred %d chunks in %d milliseconds (%.3f ms/chunk).",
					totalChunks, transferTime, rate);
			log.info(message);
		}
	}
	
}
