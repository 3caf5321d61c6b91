package com.obletor.app.audio.dummy;

import com.obletor.app.audio.common.AudioRingBuffer;
import com.obletor.app.audio.common.OutputChannel;
import com.obletor.app.audio.common.OutputMixBuffer;
import com.obletor.app.audio.format.AudioWriter;

import java.nio.ByteBuffer;

/**
 * Dummy driver implementation for ignoring audio output. Maintains the name
 * assigned for identification.
 *
 */
final class DummyOutputChannel implements OutputChannel {
    private final String name;

    /**
     * Creates an instance with the specified output name.
     *
     * @param name stored identifier that can be retrieved by name method
     */
    public DummyOutputChannel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Sizing, clearing and writing the mix are no-ops, so any output sent to this channel is
     * discarded.
     */
    @Override
    public void ensureMixBufferSize(int bufferSize) {
        // Ignore
    }

    @Override
    public void clearMixBuffer() {
        // Ignore
    }

    @Override
    public void writeMixToOutputs(int gain) {
        // Ignore
    }

    /**
     * Every buffer and writer getter in this class returns null, so callers must check before use.
     */
    @Override
    public OutputMixBuffer getMixBuffer() {
        return null;
    }

    @Override
    public ByteBuffer getByteBuffer() {
        return null;
    }

    @Override
    public AudioWriter getAudioWriter() {
        return null;
    }

    @Override
    public AudioRingBuffer getDebugBuffer() {
        return null;
    }

    /**
     * With no debug buffer, there is nothing to write.
     */
    @Override
    public void writeDebugOutput() {
        // Ignore
    }

}
