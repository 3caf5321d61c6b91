/*
 * Hands out one sample at a time, each getSample reading the next float from the wrapped play
 * buffer.
 */
package com.obletor.app.audio.midi;

import com.obletor.app.audio.buffer.MidiPlayBuffer;

public class MidiTrackOutputBuffer {
    private final MidiPlayBuffer audioBuffer;

    public MidiTrackOutputBuffer(MidiPlayBuffer audioBuffer) {
        this.audioBuffer = audioBuffer;
    }

    public float getSample() {
        return audioBuffer.getFloat();
    }
}
