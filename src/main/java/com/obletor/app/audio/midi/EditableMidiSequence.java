/*
 * Adds editing to MidiSequence and keeps a modified flag that any add or remove sets and only
 * clearModified resets. Each add first drops notes with the same key that start at the same sample
 * position. Stored measure numbers count the lead-in first, so the copy operations add the lead-in
 * length to body measure indices. addCopyFromMeasure repeats the first body measures through the
 * rest of the body. replaceCopyFromMeasure first clears the body after the source block and then
 * makes the same copy.
 */
package com.obletor.app.audio.midi;

import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.TimingDto;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class EditableMidiSequence extends MidiSequence {
    /**
     * Set even when nothing changed, for example by addNotes with an empty list.
     */
    private final BooleanProperty modified = new SimpleBooleanProperty(false);

    public EditableMidiSequence(List<MidiNoteDto> noteList,
                                TimingDto takeTiming,
                                int crossfadeLength) {
        super(noteList, takeTiming, crossfadeLength);
    }

    public void addNote(MidiNoteDto midiNote) {
        // Duplicates are looked up before the add, so the new note replaces a same-key note at the
        // same start. If the add came first, the lookup would find the new note itself and remove
        // it.
        removeDuplicates(midiNote);
        addNoteInternal(midiNote);
        modified.set(true);
    }

    public void addNotes(List<MidiNoteDto> noteList) {
        removeDuplicates(noteList);
        addNotesInternal(noteList);
        modified.set(true);
    }

    public void removeNote(MidiNoteDto midiNote) {
        removeNoteInternal(midiNote);
        modified.set(true);
    }

    public void removeNotes(List<MidiNoteDto> noteList) {
        removeNotesInternal(noteList);
        modified.set(true);
    }

    public BooleanProperty modifiedProperty() {
        return modified;
    }

    public boolean isModified() {
        return modified.get();
    }

    public void clearModified() {
        modified.set(false);
    }

    /**
     * bodyMeasurePosition is the zero-based index of the last body measure in the source block, so
     * the block holds bodyMeasurePosition + 1 measures. Example: with lead-in 1, 8 body measures
     * and position 1, notes in measures 1 and 2 are tiled into measures 3 to 8.
     */
    public void addCopyFromMeasure(int bodyMeasurePosition) {
        TimingDto timing = partTiming.get();
        int bodyMeasuresStart = timing.getLeadIn();
        List<MidiNoteDto> notesToCopy = midiNotes.stream()
                .filter(n -> n.getMeasure() >= bodyMeasuresStart)
                .filter(n -> n.getMeasure() <= bodyMeasurePosition+bodyMeasuresStart)
                .flatMap(n -> copyNote(n, bodyMeasurePosition, timing).stream())
                .collect(Collectors.toList());

        addNotes(notesToCopy);
    }

    public void replaceCopyFromMeasure(int bodyMeasurePosition) {
        TimingDto timing = partTiming.get();
        int bodyMeasuresStart = timing.getLeadIn();
        int bodyMeasuresEnd = bodyMeasuresStart + timing.getMeasures();

        // Clears only measures after the source block and before the tail. With lead-in 1, 8
        // measures and position 1, bodyMeasuresEnd is 9 and measures 3 to 8 are emptied.
        List<MidiNoteDto> notesToRemove = midiNotes.stream()
                .filter(n -> n.getMeasure() > bodyMeasurePosition+bodyMeasuresStart)
                .filter(n -> n.getMeasure() < bodyMeasuresEnd)
                .collect(Collectors.toList());

        removeNotes(notesToRemove);
        // This reads midiNotes again, after the removal above has taken effect.
        addCopyFromMeasure(bodyMeasurePosition);
    }

    private void removeDuplicates(List<MidiNoteDto> midiNotes) {
        for (MidiNoteDto midiNote : midiNotes) {
            removeDuplicates(midiNote);
        }
    }

    private void removeDuplicates(MidiNoteDto midiNote) {
        TimingPositionedNotes positionedNotes = timingPositionedNotes.get();
        List<MidiNoteDto> duplicateNotes = positionedNotes.findDuplicateNotes(midiNote);
        removeNotesInternal(duplicateNotes);
    }

    /**
     * Returns one copy per repeat of the block, shifted by whole block lengths, and drops copies
     * at or past the body end. Trace with lead-in 1, 8 measures and position 1: copyStart is 3,
     * copyEnd is 9 and copyLength is 2, so a note in measure 2 lands in measures 4, 6 and 8.
     */
    private List<MidiNoteDto> copyNote(MidiNoteDto note, int measurePosition, TimingDto timing) {
        List<MidiNoteDto> copiedList = new ArrayList<>();
        int copyStart = timing.getLeadIn() + measurePosition + 1;
        int copyEnd = timing.getLeadIn() + timing.getMeasures();
        int copyLength = measurePosition + 1;

        for (int copyMeasure = copyStart;
             copyMeasure < copyEnd;
             copyMeasure += copyLength) {
            // Adds the note's offset within the source block to the start of this repeat.
            int copyNoteMeasure = copyMeasure + note.getMeasure() - timing.getLeadIn();
            if (copyNoteMeasure < copyEnd) {
                MidiNoteDto copiedNote = note.toBuilder().measure(copyNoteMeasure).build();
                copiedList.add(copiedNote);
            }
        }

        return copiedList;
    }
}
