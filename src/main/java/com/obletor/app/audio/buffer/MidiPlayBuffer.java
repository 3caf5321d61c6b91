/*
 * Reads one channel of a synth generator's output, one float per call. It fetches the generator's
 * current buffers on every call, so after each render it reads the new buffers.
 */
package com.obletor.app.audio.buffer;

import java.nio.FloatBuffer;

public class MidiPlayBuffer {
    private final SynthAudioGenerator audioGenerator;
    private final int channelNumber;

    public MidiPlayBuffer(SynthAudioGenerator audioGenerator, int channelNumber) {
        this.audioGenerator = audioGenerator;
        this.channelNumber = channelNumber;
    }

    public float getFloat() {
        FloatBuffer[] audioBuffers = audioGenerator.getAudioBuffers();
        return audioBuffers[channelNumber].get();
    }
}
