/*
 * Rebuilds RemoteMidiTake objects from saved DTOs by creating them with the DTO's id and then
 * applying the saved state through SaveStateRestore.
 */
package com.obletor.app.model.take;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.MidiTakeDto;

@Singleton
public class RemoteMidiTakeFactory {
	
	private final RemoteMidiTakeInjectory midiTakeInjectory;
	private final SaveStateRestore restore = new SaveStateRestore();
	
	@Inject
	public RemoteMidiTakeFactory(RemoteMidiTakeInjectory midiTakeInjectory) {
		this.midiTakeInjectory = midiTakeInjectory;
	}
	
	/**
	 * No history capture or change tracking is set up for remote MIDI takes.
	 */
	public RemoteMidiTake createMidiTake(MidiTakeDto midiTakeDto, MidiSequence midiSequence) {
		RemoteMidiTake midiTake = midiTakeInjectory.createMidiTake(midiTakeDto.getId(), midiSequence);
		restore.apply(midiTakeDto, midiTake);
		return midiTake;
	}
}
