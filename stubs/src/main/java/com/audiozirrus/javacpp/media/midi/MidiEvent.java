/*
 * Stand-in for the maker's native MIDI binding type MidiEvent (a note-on or note-off of a note),
 * which is not available.
 */
package com.audiozirrus.javacpp.media.midi;

import com.obletor.core.dto.project.MidiNoteDto;

public class MidiEvent {
    private final MidiNoteDto midiNote;
    private final MidiEventType type;

    public MidiEvent(MidiNoteDto midiNote, MidiEventType type) {
        this.midiNote = midiNote;
        this.type = type;
    }

    public MidiNoteDto getMidiNote() {
        return midiNote;
    }

    public MidiEventType getType() {
        return type;
    }
}
