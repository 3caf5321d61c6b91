/*
 * Captures a fixed-length recording for each channel from successive input blocks, and copies each
 * block's per-channel runs into its own heap FloatBuffer. Once a channel buffer is full, all
 * buffers are rewound and the future is completed with them. After that, record ignores further
 * input. getRecordBuffers returns the same buffers while they are still being filled.
 */
package com.obletor.app.audio.analyzer;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

@SuppressWarnings("UnstableApiUsage")
public class SignalRecorder {
    private final FloatBuffer[] recordBuffers;
    private final int inputChannelCount;
    private final CompletableFuture<FloatBuffer[]> recordFuture = new CompletableFuture<>();

    public SignalRecorder(int inputChannelCount, int recordLengthSamples) {
        this.inputChannelCount = inputChannelCount;
        recordBuffers = new FloatBuffer[inputChannelCount];
        for (int i = 0; i < inputChannelCount; i++)
            recordBuffers[i] = ByteBuffer.allocate(recordLengthSamples << 2).asFloatBuffer(); // not a direct buffer
    }

    public void record(float[] inputBuffer) {
        if (!recordFuture.isDone()) {
            // Input holds each channel's samples as one contiguous run, channel after channel; 512
            // floats over 2 channels gives 256 per channel, with channel 1 starting at index 256.
            int bufferLength = inputBuffer.length / inputChannelCount;
            for (int channel = 0; channel < inputChannelCount; channel++) {
                FloatBuffer recordBuffer = recordBuffers[channel];
                // Clamps the final copy to the space left, so put never overflows a buffer that is
                // nearly full.
                int length = Math.min(bufferLength, recordBuffer.remaining());
                recordBuffer.put(inputBuffer, channel * bufferLength, length);
            }
            for (int channel = 0; channel < inputChannelCount; channel++)
                if (!recordBuffers[channel].hasRemaining()) {
                    for (FloatBuffer recordBuffer : recordBuffers)
                        recordBuffer.rewind();
                    recordFuture.complete(recordBuffers);
                }
        }
    }

    public FloatBuffer[] getRecordBuffers() {
        return recordBuffers;
    }

    public Future<FloatBuffer[]> recordFuture() {
        return recordFuture;
    }
}
