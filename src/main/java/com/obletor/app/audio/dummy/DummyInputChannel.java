package com.obletor.app.audio.dummy;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.audio.common.InputChannel;
import com.obletor.app.audio.detection.AudioLevel;

import java.nio.ByteBuffer;

/**
 * Dummy driver implementation for ignoring audio input. Maintains the name
 * assigned for identification.
 *
 */
final class DummyInputChannel implements InputChannel {
    private final String name;
    private final AudioLevel audioLevel;

    /**
     * Creates an instance with the specified input name.
     *
     * @param name stored identifier that can be retrieved by name method
     */
    public DummyInputChannel(String name) {
        this.name = name;
        // Each channel owns its own level detector. Nothing in this class feeds it samples, so its
        // mean square stays 0 unless a caller does.
        this.audioLevel = new AudioLevel();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Nothing is written to the record buffer, so whatever the buffer holds stays unchanged.
     */
    @Override
    public void readInput(RecordBuffer recordBuffer, int length, int inputOffset) {
        // Ignore
    }

    @Override
    public ByteBuffer getByteBuffer() {
        // There is no byte buffer, so callers receive null.
        return null;
    }

    @Override
    public AudioLevel getAudioLevel() {
        return audioLevel;
    }
}
