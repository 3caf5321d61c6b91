/*
 * Splits a write message into chunks and then reassembles them in reverse order. The chunk count
 * and the size of the partial chunk show how buffers are cut by chunkSize. The collector is
 * expected to report ready only after the last distinct chunk, and to keep the message's byte
 * total and write sequence.
 */
package com.obletor.app.netcomm.peer.chunking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.core.netcomm.msg.DeliveryMode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ChunkedMessageTest {

    @Test
    void chunksArrivingOutOfOrderAndTwiceAreCollectedOnce() {
        ChunkedWriteMessage message = ChunkedWriteMessage.create()
            .messageType("TAKE_DATA").sessionId("s1").userId("u1").writeSequence(7).timestamp(1L)
            .byteBuffer(new ByteBuffer[] { ByteBuffer.wrap(new byte[250]), ByteBuffer.wrap(new byte[100]) })
            .chunkSize(100).deliveryMode(DeliveryMode.SERIAL)
            .onSuccess(Optional.empty()).onProgress(Optional.empty()).onFailure(Optional.empty())
            .build();
        List<MessageChunk> chunks = new ArrayList<>();
        // With chunkSize 100, the 250-byte buffer gives chunks of 100, 100 and 50 and the 100-byte
        // buffer gives one of 100. That makes four chunks, and index 2 is the 50-byte tail.
        while (message.hasChunks()) {
            chunks.add(message.getChunk());
        }
        assertEquals(4, chunks.size());
        assertEquals(50, chunks.get(2).getChunkSize());

        // Reversing the list makes the last chunk arrive first.
        Collections.reverse(chunks);
        // The collector is built from the first arriving chunk, and that same chunk is then passed
        // to addChunk. The total must still come to 250 + 100 = 350, whatever the constructor does
        // with it.
        ChunkCollector collector = new ChunkCollector(chunks.get(0));
        collector.addChunk(chunks.get(0));
        collector.addChunk(chunks.get(1));
        collector.addChunk(chunks.get(2));
        // Three of the four distinct chunks have arrived, so the collector is not ready yet.
        assertFalse(collector.isReady());
        collector.addChunk(chunks.get(3));
        assertTrue(collector.isReady());
        assertEquals(350, collector.getReceivedBytes());
        // The sequence comes from writeSequence(7) on the original message.
        assertEquals(7, collector.getSequence());
    }
}
