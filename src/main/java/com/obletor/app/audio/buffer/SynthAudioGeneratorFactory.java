/*
 * Builds a SynthAudioGenerator around the given instrument, so creation happens in one place.
 */
package com.obletor.app.audio.buffer;

import com.obletor.app.audio.midi.SynthInstrument;

public class SynthAudioGeneratorFactory {

    public SynthAudioGenerator createSynthAudioGenerator(SynthInstrument synthInstrument) {
        return new SynthAudioGenerator(synthInstrument);
    }
}
