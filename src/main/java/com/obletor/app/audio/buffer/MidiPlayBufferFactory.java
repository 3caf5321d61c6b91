/*
 * Singleton factory that builds a MidiPlayBuffer bound to one generator and one channel index.
 */
package com.obletor.app.audio.buffer;

import com.google.inject.Singleton;

@Singleton
public class MidiPlayBufferFactory {

    public MidiPlayBuffer createMidiPlayBuffer(SynthAudioGenerator audioGenerator, int channelNumber) {
        return new MidiPlayBuffer(audioGenerator, channelNumber);
    }
}
