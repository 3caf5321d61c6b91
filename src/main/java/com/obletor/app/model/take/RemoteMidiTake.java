/*
 * MIDI take on the remote side that adds only visitor dispatch to MidiTake.
 */
package com.obletor.app.model.take;

import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.app.model.project.ProjectVisitor;

public class RemoteMidiTake extends MidiTake {
	
	public RemoteMidiTake(MidiSequence midiSequence) {
		super(midiSequence);
	}

	public RemoteMidiTake(String guid, MidiSequence midiSequence) {
        super(guid, midiSequence);
    }
	
	/**
	 * Calls the visitor's RemoteMidiTake overload.
	 */
	@Override
	public void accept(ProjectVisitor visitor) {
		visitor.visit(this);
	}
}
