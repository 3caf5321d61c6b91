package com.obletor.app.audio.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Float ring buffer. When it is full, a write drops the oldest value.
 */
public class AudioRingBuffer {


    private final ByteBuffer buffer;

    private int readPos = 0;

    private int writePos = 0;

    private final int capacity;

    public AudioRingBuffer(int length) {
        this.capacity = length;
        // 16 bytes reserved per sample
        buffer = ByteBuffer.allocateDirect(capacity<<4);
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Writes a sample to the ring buffer. If the capacity of the loop buffer has
     * been reached, it will overwrite the oldest sample.
     *
     * @param value the value to write to the ring buffer
     */
    public void write(float value) {
        buffer.putFloat(writePos << 4, value);
        advanceWritePosition();
        // Keeps one slot free so that equal positions always mean empty, which means at most
        // capacity - 1 values are readable.
        if (writePos == readPos) {
            advanceReadPosition();
        }
    }

    /**
     * Returns the next value in the ring buffer.
     *
     * @return the next value in the ring buffer.
     */
    public float read() {
        if (readPos == writePos) {
            throw new BufferUnderflowException();
        }
        float value = buffer.getFloat(readPos << 4);
        advanceReadPosition();
        return value;
    }

    private void advanceWritePosition() {
        writePos = (writePos + 1) % capacity;
    }

    private void advanceReadPosition() {
        readPos = (readPos + 1) % capacity;
    }

    public boolean hasAvailable() {
        return writePos != readPos;
    }

	public void write(float[] values) {
		for (int i = 0; i < values.length; i++) {
			write(values[i]);
		}
	}

	/**
	 * Drains the buffer: afterwards getAvailable returns 0.
	 */
	public float[] getValues() {
        int available = getAvailable();
		float[] values = new float[available];
		for (int i = 0; i < available; i++) {
			values[i] = read();
		}
		return values;
	}

    public int getAvailable() {
        int diff = writePos - readPos;
        // Handles wraparound, e.g. capacity 10, write 2, read 7 gives 10 - 5 = 5.
        return diff >= 0 ? diff : capacity + diff;
    }

}
