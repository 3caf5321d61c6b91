/*
 * Indexes notes by the sample positions of their note-on and note-off events in the take timing,
 * so playback can fetch every event inside a sample window of the part. Positions come from the
 * take tempo and beats only. A LoopedTakePositionTranslator maps a part window onto one or more
 * take ranges, which are then read from a sorted map. The add and remove methods keep the index in
 * step with a note list held by the caller. findDuplicateNotes finds same-key note-ons that start
 * at the same sample.
 */
package com.obletor.app.audio.midi;

import com.audiozirrus.javacpp.media.midi.MidiEvent;
import com.audiozirrus.javacpp.media.midi.MidiEventType;
import com.google.common.annotations.VisibleForTesting;
import com.obletor.app.audio.common.LoopedTakePositionTranslator;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.TimingDto;
import com.obletor.core.util.AudioUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

/**
 * Used to hold sample positions mapped to MIDI note events.
 */
public class TimingPositionedNotes {

    /**
     * Shared unmodifiable empty lists returned when nothing matches, so callers must not add to
     * them.
     */
    private static final List<MidiEvent> NO_EVENTS = Collections.unmodifiableList(new ArrayList<>());
    private static final List<MidiNoteDto> NO_NOTES = Collections.unmodifiableList(new ArrayList<>());
    private final TimingDto takeTiming;
    private final int partLength;
    private final int takeLength;
    /**
     * The exclusive upper bound used by noteIsInRange. For example, 6 measures of 4 beats give 6 *
     * 4 * 960 = 23040.
     */
    private final int takeTotalPulses;
    /**
     * Maps a sample position to the events at that position. Each indexed note appears twice, its
     * NOTE_ON at its start and its NOTE_OFF at its end. Inner maps are keyed by the note, so
     * adding an equal note again replaces its events.
     */
    private final ConcurrentSkipListMap<Integer, Map<MidiNoteDto, MidiEvent>> samplePositionedNotes = new ConcurrentSkipListMap<>();
    private final LoopedTakePositionTranslator positionTranslator;
    /**
     * Window starts are moved this many samples earlier.
     */
    private final int partCrossfade;

    public TimingPositionedNotes(List<MidiNoteDto> noteList,
                                 TimingDto takeTiming,
                                 TimingDto partTiming,
                                 int crossfadeLength) {

        this.takeTiming = takeTiming;
        this.partCrossfade = crossfadeLength;
        // Both lengths span lead-in, body and tail.
        int partMeasures = partTiming.getMeasures() + partTiming.getLeadIn() + partTiming.getTail();
        partLength = AudioUtil.convertTimingToTotalSampleLength(partTiming.getTempo(),
                partTiming.getBeats(),
                partMeasures);
        int takeMeasures = takeTiming.getMeasures() + takeTiming.getLeadIn() + takeTiming.getTail();
        takeLength = AudioUtil.convertTimingToTotalSampleLength(takeTiming.getTempo(),
                takeTiming.getBeats(),
                takeMeasures);
        // 960 pulses per beat
        takeTotalPulses
                = takeMeasures
                * takeTiming.getBeats()
                * 960;

        for (MidiNoteDto note : noteList) {
            addNoteInternal(note);
        }
        positionTranslator = new LoopedTakePositionTranslator(takeTiming, 0, partTiming, 0);
    }

    /**
     * Always uses the take tempo and beats, so stored positions stay the same when the part timing
     * changes. Only the translator differs between rebuilds.
     */
    public int getSamplePosition(int measure, int beat, int offset) {
        return AudioUtil.convertNotePositionToSamplePosition(takeTiming.getTempo(),
                takeTiming.getBeats(),
                measure,
                beat,
                offset);
    }

    public List<MidiEvent> getEventsAtWindow(PartLocation partLocation) {
        return getEventsAtWindow(partLocation.getPosition(), partLocation.getLength());
    }

    public List<MidiEvent> getEventsAtWindow(int partPosition, int length) {
        // Each range is read with its start inclusive and its end exclusive. Events come out in
        // position order, but the order of events at the same position is unspecified.
        List<Range> rangeList = positionTranslator.getRange(partPosition-partCrossfade, length);
        if (rangeList.isEmpty()) {
            return NO_EVENTS;
        }

        return rangeList.stream()
                .map(r -> samplePositionedNotes.subMap(r.getStart(), r.getEnd()))
                .map(Map::values)
                .flatMap(Collection::stream)
                .map(Map::values)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    public int getPartLength() {
        return partLength;
    }

    /**
     * Checks only the exact note-on position, so a same-key note starting one sample away does not
     * count. An equal note that is already indexed is returned as well.
     */
    public List<MidiNoteDto> findDuplicateNotes(MidiNoteDto midiNote) {
        int noteOnSamplePosition = getNoteOnSamplePosition(midiNote);
        Map<MidiNoteDto, MidiEvent> notesAtPosition = samplePositionedNotes.get(noteOnSamplePosition);
        if (notesAtPosition != null) {
            List<MidiNoteDto> duplicates = notesAtPosition
                    .values()
                    .stream()
                    .filter(e -> e.getMidiNote().getKey() == midiNote.getKey())
                    .filter(e -> e.getType() == MidiEventType.NOTE_ON)
                    .map(MidiEvent::getMidiNote)
                    .collect(Collectors.toList());
            return duplicates;
        }
        return NO_NOTES;
    }

    public void addNoteInternal(MidiNoteDto midiNote) {
        // Notes that start at or after the take's last pulse are never indexed.
        if (noteIsInRange(midiNote)) {
            int noteOnSamplePosition = getNoteOnSamplePosition(midiNote);
            Map<MidiNoteDto, MidiEvent> onNotes = samplePositionedNotes.computeIfAbsent(
                    noteOnSamplePosition, k -> new ConcurrentHashMap<>());
            onNotes.put(midiNote, new MidiEvent(midiNote, MidiEventType.NOTE_ON));

            int noteOffSamplePosition = getNoteOffSamplePosition(midiNote);
            // A note-off past the take end is clamped to the last sample, so a note running past
            // the end still gets its off event.
            if (noteOffSamplePosition >= takeLength) {
                noteOffSamplePosition = takeLength - 1;
            }
            Map<MidiNoteDto, MidiEvent> offNotes = samplePositionedNotes.computeIfAbsent(
                    noteOffSamplePosition, k -> new ConcurrentHashMap<>());
            offNotes.put(midiNote, new MidiEvent(midiNote, MidiEventType.NOTE_OFF));
        }
    }

    public void removeNoteInternal(MidiNoteDto midiNote) {
        // Positions are computed exactly as in addNoteInternal, clamp included, so the lookups hit
        // the same keys. Inner maps emptied here stay in the index and simply yield no events.
        int noteOnSamplePosition = getNoteOnSamplePosition(midiNote);
        Map<MidiNoteDto, MidiEvent> onNotes = samplePositionedNotes.get(noteOnSamplePosition);
        if (onNotes != null) {
            onNotes.remove(midiNote);
        }

        int noteOffSamplePosition = getNoteOffSamplePosition(midiNote);
        if (noteOffSamplePosition >= takeLength) {
            noteOffSamplePosition = takeLength - 1;
        }
        Map<MidiNoteDto, MidiEvent> offNotes = samplePositionedNotes.get(noteOffSamplePosition);
        if (offNotes != null) {
            offNotes.remove(midiNote);
        }
    }

    /**
     * Package-private and called by MidiSequence, which is in the same package.
     */
    @VisibleForTesting
    void addNotesInternal(List<MidiNoteDto> noteList) {
        for (MidiNoteDto noteDto : noteList) {
            addNoteInternal(noteDto);
        }
    }

    @VisibleForTesting
    void removeNotesInternal(List<MidiNoteDto> noteList) {
        for (MidiNoteDto noteDto : noteList) {
            removeNoteInternal(noteDto);
        }
    }

    private boolean noteIsInRange(MidiNoteDto midiNote) {
        int noteStartPulse = AudioUtil.convertTimingToTotalPulses(midiNote.getMeasure(),
                midiNote.getBeat(),
                midiNote.getStart(),
                takeTiming.getBeats());
        // Example: 4 measures of 4 beats is 15360 pulses, so a note must start before pulse 15359.
        return noteStartPulse < takeTotalPulses - 1;
    }

    private int getNoteOnSamplePosition(MidiNoteDto midiNote) {
        return getSamplePosition(midiNote.getMeasure(), midiNote.getBeat(), midiNote.getStart());
    }

    /**
     * The end sample minus one places a note's off before a same-key note that starts exactly
     * where it ends. Without it, both events would share one position, where their order is
     * unspecified.
     */
    private int getNoteOffSamplePosition(MidiNoteDto midiNote) {
        return getSamplePosition(midiNote.getMeasure(),
                midiNote.getBeat(),
                midiNote.getStart() + midiNote.getDuration()) - 1;
    }
}
