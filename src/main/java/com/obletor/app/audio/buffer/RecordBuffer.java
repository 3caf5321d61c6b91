/*
 * Wraps a byte buffer of floats that is filled in order by putFloat or a FormatReader and then
 * read back. Methods that move or read the position are synchronized on the instance. capacity,
 * hasRemaining, remaining and available are not synchronized.
 */
package com.obletor.app.audio.buffer;

import com.obletor.app.audio.detection.AudioLevel;

import java.nio.ByteBuffer;

public class RecordBuffer implements SampledAudioBuffer {
    private final ByteBuffer byteBuffer;
    /**
     * Each buffer owns one AudioLevel, which is only created and exposed here.
     */
    private final AudioLevel audioLevel = new AudioLevel();

    public RecordBuffer(ByteBuffer byteBuffer) {
        this.byteBuffer = byteBuffer;
    }

    public synchronized void putFloat(float value) {
        byteBuffer.putFloat(value);
    }

    @Override
    public synchronized ByteBuffer asReadOnlyBuffer() {
        return byteBuffer.asReadOnlyBuffer();
    }

    @Override
    public synchronized void rewind() {
        byteBuffer.rewind();
    }

    public synchronized float getFloat() {
        return byteBuffer.getFloat();
    }

    @Override
    public synchronized float getFloat(int samplePosition) {
        return byteBuffer.getFloat(samplePosition << 2);
    }

    public synchronized void position(int samplePosition) {
        // Takes a sample index; position(3) sets the byte position to 12.
        byteBuffer.position(samplePosition << 2);
    }

    public synchronized int position() {
        return byteBuffer.position() >> 2;
    }

    @Override
    public int capacity() {
        return byteBuffer.capacity() >> 2;
    }

    public boolean hasRemaining() {
        return byteBuffer.hasRemaining();
    }

    public int remaining() {
        // Counts whole samples only; any trailing partial float is dropped by the shift.
        return byteBuffer.remaining() >> 2;
    }

    public synchronized void readInput(FormatReader formatReader) {
        formatReader.readInput(byteBuffer);
    }

    public AudioLevel getAudioLevel() {
        return audioLevel;
    }

    @Override
    public int available() {
        // Counts the samples written so far, since every put advances the position; it drops to 0
        // after rewind.
        return byteBuffer.position() >> 2;
    }
}
