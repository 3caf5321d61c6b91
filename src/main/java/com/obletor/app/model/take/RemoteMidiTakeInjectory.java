/*
 * Creates RemoteMidiTake objects with or without a given id, with no injected dependencies.
 */
package com.obletor.app.model.take;

import com.google.inject.Singleton;
import com.obletor.app.audio.midi.MidiSequence;

@Singleton
public class RemoteMidiTakeInjectory {

	public RemoteMidiTakeInjectory() {
	}

	public RemoteMidiTake createMidiTake(MidiSequence midiSequence) {
		return new RemoteMidiTake(midiSequence);
	}
	
	public RemoteMidiTake createMidiTake(String guid, MidiSequence midiSequence) {
		return new RemoteMidiTake(guid, midiSequence);
	}
}
