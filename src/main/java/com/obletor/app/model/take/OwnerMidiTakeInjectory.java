/*
 * Creates OwnerMidiTake objects with or without a given id; unlike the audio injectory, it needs
 * no injected configuration.
 */
package com.obletor.app.model.take;

import com.google.inject.Singleton;
import com.obletor.app.audio.midi.MidiSequence;

@Singleton
public class OwnerMidiTakeInjectory {

	public OwnerMidiTakeInjectory() {
	}

	public OwnerMidiTake createMidiTake(MidiSequence midiSequence) {
		return new OwnerMidiTake(midiSequence);
	}
	
	public OwnerMidiTake createMidiTake(String guid, MidiSequence midiSequence) {
		return new OwnerMidiTake(guid, midiSequence);
	}
}
