/*
 * Copies 32-bit float samples from an input byte buffer into a record buffer, passing each sample
 * through a level meter on the way.
 */
package com.obletor.app.audio.format;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.audio.detection.AudioLevel;

import java.nio.ByteBuffer;

public class Float32Reader implements AudioReader {
    /**
     * One level instance lives as long as the reader, and getAudioLevel returns that same object.
     */
    private final AudioLevel audioLevel = new AudioLevel();

    @Override
    public void readInput(ByteBuffer inputBuffer, RecordBuffer recordBuffer, int sampleCount, int readIdx) {
        recordBuffer.readInput(buffer -> {
            // Positions the buffer by sample index, so readIdx counts floats, not bytes; readIdx
            // 10 starts at byte 40.
            inputBuffer.position(readIdx * Float.BYTES);
            for (int i = 0; i < sampleCount; i++) {
                float sample = inputBuffer.getFloat();
                audioLevel.processSample(sample);
                buffer.putFloat(sample);
            }
        });
    }

    @Override
    public AudioLevel getAudioLevel() {
        return audioLevel;
    }
}
