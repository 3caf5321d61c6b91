/*
 * Input channel that owns a byte buffer for raw device input. It hands that buffer, together with
 * the destination record buffer, to its AudioReader, which also supplies the level. The buffer
 * starts with zero capacity, so ensureSampleCapacity must size it before reads have any room.
 */
package com.obletor.app.audio.common;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.audio.detection.AudioLevel;
import com.obletor.app.audio.format.AudioReader;

import java.nio.ByteBuffer;

public class AudioInputChannel implements InputChannel {

    private final String name;

    private final AudioReader reader;

    private ByteBuffer inputBuffer;

    public AudioInputChannel(String name, AudioReader reader) {
        this.name = name;
        this.reader = reader;
        this.inputBuffer = ByteBuffer.allocate(0);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ByteBuffer getByteBuffer() {
        return inputBuffer;
    }

    @Override
    public void readInput(RecordBuffer recordBuffer, int length, int inputOffset) {
        reader.readInput(inputBuffer, recordBuffer, length, inputOffset);
    }

    /**
     * Capacity is four bytes per sample frame, e.g. 256 frames give 1024 bytes. A new buffer is
     * allocated only when the size differs, whether growing or shrinking, and earlier contents are
     * dropped.
     */
    public void ensureSampleCapacity(int sampleCapacity) {
        // Sixteen bit samples, two channels. x4
        int capacity = sampleCapacity << 2;
        if (this.inputBuffer.capacity() != capacity) {
            this.inputBuffer = ByteBuffer.allocate(capacity);
        }
    }

    @Override
    public AudioLevel getAudioLevel() {
        return reader.getAudioLevel();
    }
}
