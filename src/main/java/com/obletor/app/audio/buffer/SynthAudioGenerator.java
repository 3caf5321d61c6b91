/*
 * Keeps the buffers from the latest synth render. generateAudio replaces them with what the
 * instrument returns, and MidiPlayBuffer readers pull from them. getAudioBuffers returns null
 * until generateAudio has run.
 */
package com.obletor.app.audio.buffer;

import com.audiozirrus.javacpp.media.midi.MidiEvent;
import com.obletor.app.audio.midi.SynthInstrument;

import java.nio.FloatBuffer;
import java.util.List;

public class SynthAudioGenerator {
    private final SynthInstrument synthInstrument;
    private FloatBuffer[] audioBuffers;

    public SynthAudioGenerator(SynthInstrument synthInstrument) {
        this.synthInstrument = synthInstrument;
    }

    public void generateAudio(List<MidiEvent> notesAtPosition, int bufferSize) {
        audioBuffers = synthInstrument.generateAudio(notesAtPosition, bufferSize);
    }

    public FloatBuffer[] getAudioBuffers() {
        return audioBuffers;
    }

    public void clearSynthAudio() {
        synthInstrument.clearSynthAudio();
    }
}
