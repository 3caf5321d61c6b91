/*
 * Gathers the chunks of one chunked message, identified by session and sequence, until every chunk
 * is present. It is built from whichever chunk arrives first. That chunk fixes the array size,
 * session, sequence and delivery mode. Later chunks come through `addChunk`, which fills slots by
 * 1-based chunk number and counts chunks and bytes. `isReady` turns true once every slot is
 * filled, after which `getChunks` yields the chunks in chunk-number order.
 */
package com.obletor.app.netcomm.peer.chunking;

import com.obletor.core.netcomm.msg.DeliveryMode;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ChunkCollector {

	private final String sessionId;
	private final int sequence;
	private final DeliveryMode deliveryMode;
	private int receivedCount = 0;
	private int receivedBytes = 0;
	/**
	 * Length is `totalChunks` from the first chunk. A chunk number outside 1..totalChunks throws
	 * `ArrayIndexOutOfBoundsException`.
	 */
	private final MessageChunk[] receivedChunks;
	/**
	 * Timestamp of the chunk that created this collector, which need not be chunk 1.
	 */
	private final long timestamp;
	private final int totalChunks;
	private long lastChunkTimestamp;

	public ChunkCollector(MessageChunk messageChunk) {
		sessionId = messageChunk.getSessionId();
		sequence = messageChunk.getSequence();
		deliveryMode = messageChunk.getDeliveryMode();
		totalChunks = messageChunk.getTotalChunks();
		receivedChunks = new MessageChunk[totalChunks];
		// Chunk numbers are 1-based. For example, chunk 3 of 5 lands at index 2 and the count
		// starts at 1.
		receivedChunks[messageChunk.getChunkNumber() - 1] = messageChunk;
		receivedCount = 1;
		receivedBytes = messageChunk.getChunkSize();
		timestamp = messageChunk.getTimestamp();
		lastChunkTimestamp = messageChunk.getTimestamp();
	}

	public void addChunk(MessageChunk messageChunk) {
		int location = messageChunk.getChunkNumber() - 1;
		// duplicate chunks are ignored
		if (receivedChunks[location] == null) {
			receivedChunks[location] = messageChunk;
			receivedCount++;
			receivedBytes += messageChunk.getChunkSize();
			// Progress logging only applies to messages of more than 10 chunks. It fires for
			// indices 0, 10, 20… (chunk numbers 1, 11, 21…) and when the final missing chunk
			// arrives. Example: with 25 chunks, chunks 11 and 21 log, and so does whichever chunk
			// completes the set.
			if (receivedChunks.length > 10) {
				if (location % 10 == 0) {
					log.info("Large chunk message received {}/{} totalBytes={}", receivedCount, receivedChunks.length, receivedBytes);
				} else if (isReady()) {
					log.info("Large chunk message received {}/{} totalBytes={}", receivedCount, receivedChunks.length, receivedBytes);
				}
			}
		}
		// Updated even for duplicates, so this tracks the most recent arrival of any chunk.
		lastChunkTimestamp = messageChunk.getTimestamp();
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public int getSequence() {
		return sequence;
	}
	
	public boolean isReady() {
		// Duplicates are not counted, so the count cannot pass the array length and equality means
		// every slot is filled.
		return receivedCount == receivedChunks.length;
	}
	
	public MessageChunk[] getChunks() {
		// Returns the internal array itself. Slots stay null until their chunk arrives.
		return receivedChunks;
	}
	
	public int getReceivedBytes() {
		return receivedBytes;
	}

	public long getFirstReceivedChunkTimestamp() {
		return timestamp;
	}
	
	public long getLastReceivedChunkTimestamp() {
		return lastChunkTimestamp;
	}

	public int getTotalChunks() {
		return totalChunks;
	}

	public int getReceivedChunks() {
		return receivedCount;
	}
	
	public DeliveryMode getDeliveryMode() {
		return deliveryMode;
	}

}
