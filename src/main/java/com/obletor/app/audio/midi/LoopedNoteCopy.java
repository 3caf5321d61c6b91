/*
 * Remaps each note's measure from one layout of lead-in, body and tail to another. Lead-in notes
 * keep their distance before the body start, and tail notes keep their distance after the body
 * end. Body notes are repeated every original-body length until the new body is filled. The
 * constructor computes all bounds once. copyNotes then sends each note to one of three helpers,
 * and all three append to a shared result list.
 */
package com.obletor.app.audio.midi;

import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.TimingDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies notes from one timing to another, repeating the body measures
 * to fill the new body length.
 */
public class LoopedNoteCopy {
    private final int originalBodyStart;
    private final int originalBodyEnd;
    private final int originalBodyMeasures;
    private final int newBodyStart;
    private final int newBodyEnd;
    private final int newBodyTailEnd;
    private final int repeats;
    /**
     * The returned list is this field itself, so its contents build up across calls. A second
     * copyNotes call also returns the first call's copies.
     */
    private final List<MidiNoteDto> copiedNotes = new ArrayList<>();

    public LoopedNoteCopy(TimingDto originalTiming, TimingDto newTiming) {
        originalBodyStart = originalTiming.getLeadIn();
        originalBodyEnd = originalTiming.getMeasures() + originalBodyStart;
        originalBodyMeasures = originalTiming.getMeasures();

        newBodyStart = newTiming.getLeadIn();
        newBodyEnd = newTiming.getMeasures() + newBodyStart;
        newBodyTailEnd = newTiming.getTail() + newBodyEnd;
        // Passes over the original body needed to cover the new body, rounded up. For example, 10
        // new measures over 4 original measures give ceil(2.5) = 3, and copyBodyNoteLooped trims
        // the overshoot.
        repeats = (int) Math.ceil(((float)newTiming.getMeasures())/originalBodyMeasures);
    }

    public List<MidiNoteDto> copyNotes(List<MidiNoteDto> originalNotes) {
        for (MidiNoteDto note : originalNotes) {
            copyNote(note);
        }
        return copiedNotes;
    }

    private void copyNote(MidiNoteDto note) {
        if (note.getMeasure() < originalBodyStart) {
            copyLeadInNote(note);
        } else if (note.getMeasure() < originalBodyEnd) {
            copyBodyNoteLooped(note);
        } else {
            copyTailNote(note);
        }
    }

    private void copyLeadInNote(MidiNoteDto note) {
        // Keeps the distance from the body start. With original lead-in 2 and new lead-in 1,
        // measure 1 maps to 0 and measure 0 maps to -1, which is dropped.
        int newNoteMeasure = note.getMeasure() - originalBodyStart + newBodyStart;
        if (newNoteMeasure >= 0) {
            MidiNoteDto measureAdjustedNote = note.toBuilder().measure(newNoteMeasure).build();
            copiedNotes.add(measureAdjustedNote);
        }
    }

    private void copyBodyNoteLooped(MidiNoteDto note) {
        for (int repeat = 0; repeat < repeats; repeat++) {
            // Trace with lead-in 1 on both sides, a 4-measure original body and a 10-measure new
            // body: a note in measure 3 maps to 3, 7 and 11. Measure 11 is not below newBodyEnd
            // 11, so it is dropped.
            int newNoteMeasure = note.getMeasure() - originalBodyStart + (originalBodyMeasures * repeat) + newBodyStart;
            if (newNoteMeasure < newBodyEnd) {
                MidiNoteDto measureAdjustedNote = note.toBuilder().measure(newNoteMeasure).build();
                copiedNotes.add(measureAdjustedNote);
            }
        }
    }

    private void copyTailNote(MidiNoteDto note) {
        // Keeps the distance from the body end. A new tail of 1 keeps only notes from the first
        // original tail measure.
        int newNoteMeasure = note.getMeasure() - originalBodyEnd + newBodyEnd;
        if (newNoteMeasure < newBodyTailEnd) {
            MidiNoteDto measureAdjustedNote = note.toBuilder().measure(newNoteMeasure).build();
            copiedNotes.add(measureAdjustedNote);
        }
    }
}
