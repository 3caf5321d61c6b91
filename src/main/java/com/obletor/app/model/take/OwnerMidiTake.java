/*
 * MIDI take on the owner side that adds only visitor dispatch to MidiTake.
 */
package com.obletor.app.model.take;

import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.app.model.project.ProjectVisitor;

public class OwnerMidiTake extends MidiTake {
	
	public OwnerMidiTake(MidiSequence midiSequence) {
		super(midiSequence);
	}
	
	public OwnerMidiTake(String guid, MidiSequence midiSequence) {
        super(guid, midiSequence);
    }
	
	/**
	 * Calls the visitor's OwnerMidiTake overload.
	 */
	@Override
	public void accept(ProjectVisitor visitor) {
		visitor.visit(this);
	}
}
