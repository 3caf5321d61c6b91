/*
 * Presents a byte buffer of 4-byte floats as playback samples, turning sample indices into byte
 * offsets with a two-bit shift.
 */
package com.obletor.app.audio.buffer;

import java.nio.ByteBuffer;

public class PlayBuffer implements SampledAudioBuffer {
    private final ByteBuffer byteBuffer;

    public PlayBuffer(ByteBuffer byteBuffer) {
        this.byteBuffer = byteBuffer;
    }

    @Override
    public void rewind() {
        byteBuffer.rewind();
    }

    @Override
    public float getFloat(int samplePosition) {
        // Absolute read: sample 10 reads bytes 40 to 43 and leaves the position unchanged.
        return byteBuffer.getFloat(samplePosition << 2);
    }

    @Override
    public ByteBuffer asReadOnlyBuffer() {
        return byteBuffer.asReadOnlyBuffer();
    }

    @Override
    public int capacity() {
        return byteBuffer.capacity() >> 2;
    }

    @Override
    public int available() {
        // Reports the whole capacity as available, where RecordBuffer reports only what has been
        // written.
        return byteBuffer.capacity() >> 2;
    }
}
