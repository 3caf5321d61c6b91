package com.obletor.app.audio.common;

import com.obletor.app.audio.format.AudioWriter;

import java.nio.ByteBuffer;

/**
 * Base for output channels: owns a single-channel mix buffer and, only when the debug property is
 * "true", a ring buffer that records each mix for later dumping.
 */
public abstract class AbstractOutputChannel implements OutputChannel {

    private final String name;

    /**
     * A ringbuffer to keep track of the last audio mixed into this channel.
     * Used for debugging the audio mixer when enabled via the system property
     * {@code com.audiozirrus.app.debugaudio=true}
     */
    private final AudioRingBuffer audio;

    /**
     * The (single channel) buffer where all audio eventually mixed. This buffer is
     * also used to write to the sound device (or exporter, etc.).
     */
    private OutputMixBuffer mixBuffer;

    private final AudioWriter audioWriter;

    public AbstractOutputChannel(String name, AudioWriter audioWriter) {
        this.name = name;
        this.audioWriter = audioWriter;
        // The mix buffer starts at length zero and gets its real length from ensureMixBufferSize.
        this.mixBuffer = new OutputMixBuffer(0);

        String property = System.getProperty("com.audiozirrus.app.debugaudio", "false");
        if ("true".equalsIgnoreCase(property)) {
            this.audio = new AudioRingBuffer(AUDIO_LENGTH);
        } else {
            this.audio = null;
        }
    }

    private static final int AUDIO_LENGTH = 441000; // 10 secs @ 44100*1

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void ensureMixBufferSize(int bufferSize) {
        // Reallocates only when the length changes, so repeated calls with the same size keep the
        // current buffer and its contents.
        if (mixBuffer.getLength() != bufferSize) {
            mixBuffer = new OutputMixBuffer(bufferSize);
        }
    }

    @Override
    public OutputMixBuffer getMixBuffer() {
        return mixBuffer;
    }

    @Override
    public void clearMixBuffer() {
        mixBuffer.clear();
    }

    @Override
    public void writeMixToOutputs(int level) {
        float[] samples = mixBuffer.getMix();
        ByteBuffer outputBuffer = getByteBuffer();
        getAudioWriter().writeOutput(samples, outputBuffer, level);
    }

    @Override
    public abstract ByteBuffer getByteBuffer();

    @Override
    public AudioRingBuffer getDebugBuffer() {
        return audio;
    }

    @Override
    public AudioWriter getAudioWriter() {
        return audioWriter;
    }

    @Override
    public void writeDebugOutput() {
        // The debug buffer is null unless the property was set at construction, so this does
        // nothing otherwise.
        if (this.audio != null) {
            audio.write(mixBuffer.getMix());
        }
    }
}
