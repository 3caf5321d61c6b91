/*
 * Builds a read-only sequence from the input's notes, remapped by LoopedNoteCopy from its take
 * timing to newTiming. The result uses newTiming as its take timing and has a crossfade of zero.
 */
package com.obletor.app.audio.midi;

import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.TimingDto;

import java.util.List;

public class MidiCopier {
    public MidiSequence copySequenceToTiming(MidiSequence sequence, TimingDto newTiming) {
        List<MidiNoteDto> originalNotes = sequence.getNotes();
        TimingDto originalTiming = sequence.getTakeTiming();
        LoopedNoteCopy noteCopy = new LoopedNoteCopy(originalTiming, newTiming);

        List<MidiNoteDto> copiedNotes = noteCopy.copyNotes(originalNotes);
        MidiSequence copiedSequence = new ReadOnlyMidiSequence(copiedNotes, newTiming, 0);
        return copiedSequence;
    }
}
