package com.obletor.app.media.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.avutil.AVFrame;

/**
 * Keeps the 20 most recent audio frames. Each frame is copied out of native memory into
 * per-channel float buffers, so a queued item outlives its AVFrame.
 */
public class AudioQueue {
    private final Queue<AudioQueueItem> queue = new ConcurrentLinkedQueue<>();
    private final int channelCount;
    private final int sampleCount;
    private static final int MAX_QUEUE_LENGTH = 20;

    public AudioQueue(int channelCount, int sampleCount) {
        this.channelCount = channelCount;
        this.sampleCount = sampleCount;
    }

    /**
     * A frame whose channel or sample count differs throws before anything is queued. Each channel
     * copies sampleCount × 4 bytes; for example, 1024 samples is 4096 bytes.
     */
    public void put(AVFrame frame) {
        validate(frame);
        // The following code only works in FLTP audio format for now.
        FloatBuffer[] data = new FloatBuffer[channelCount];
        for (int channel = 0; channel < channelCount; channel++) {
            byte[] temp = new byte[sampleCount * Float.BYTES];
            BytePointer channelData = frame.extended_data(channel);
            channelData.get(temp);
            ByteBuffer buffer = ByteBuffer.wrap(temp);
            //TODO: Why am I setting the ByteOrder to LITTLE_ENDIAN after creating the ByteBuffer but before
            // converting to a float buffer?
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            FloatBuffer floatBuffer = buffer.asFloatBuffer();
            data[channel] = floatBuffer;
        }
        AudioQueueItem item = new AudioQueueItem(data);
        queue.add(item);
        // A fixed maximum length stops the queue from growing without bound
        if (queue.size() > MAX_QUEUE_LENGTH) {
            queue.remove();
        }
    }

    private void validate(AVFrame frame) {
        // Check the number of channels is correct
        int frameChannels = frame.channels();
        if (channelCount != frameChannels) {
            String message = String.format("Failed to queue frame. Expected %d channels but received %d.",
                    channelCount, frameChannels);
            throw new RuntimeException(message);
        }
        // Check the number of samples is correct
        int frameSamples = frame.nb_samples();
        if (sampleCount != frameSamples) {
            String message = String.format("Failed to queue frame. Expected %d samples but received %d.",
                    sampleCount, frameSamples);
            throw new RuntimeException(message);
        }
    }

    /**
     * Throws NoSuchElementException when the queue is empty, so check hasAvailable first.
     */
    public FloatBuffer[] getNextAsFloatBuffers() {
        return queue.remove().data;
    }

    class AudioQueueItem {
        private final FloatBuffer[] data;

        public AudioQueueItem(FloatBuffer[] data) {
            this.data = data;
        }
    }

    public boolean hasAvailable() {
        return !queue.isEmpty();
    }
}
