/*
 * Keeps a sequence's notes in two forms kept in step: an observable list for views, and a
 * TimingPositionedNotes index by sample position for playback. The index is built in the take
 * timing and rebuilt from the list whenever the part timing changes, including changes made
 * through bindTiming. The protected internal methods update the index before the list. As a
 * result, list listeners, which fire during the list change, already see the index updated.
 * Listeners added through addListener are tracked so that clearViewListeners can detach them all
 * at once.
 */
package com.obletor.app.audio.midi;

import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.TimingDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public abstract class MidiSequence {
    /**
     * Backed by CopyOnWriteArrayList, so iteration, such as the index rebuild, works on a snapshot
     * while edits happen.
     */
    protected final ObservableList<MidiNoteDto> midiNotes =
            FXCollections.observableList(new CopyOnWriteArrayList<>());
    protected final ObjectProperty<TimingDto> partTiming =
            new SimpleObjectProperty<>();
    /**
     * Swapped for a new instance on each timing change. Readers fetch the current index with a
     * single get.
     */
    protected final AtomicReference<TimingPositionedNotes> timingPositionedNotes =
            new AtomicReference<>();
    private final List<ListChangeListener<? super MidiNoteDto>> viewListeners =
            new ArrayList<>();
    /**
     * The timing the notes were recorded in. It is fixed, unlike partTiming, which can follow a
     * binding.
     */
    private final TimingDto takeTiming;

    public MidiSequence(List<MidiNoteDto> noteList,
                        TimingDto takeTiming,
                        int crossfadeLength) {

        this.takeTiming = takeTiming;
        partTiming.set(takeTiming);
        // The first index uses the take timing as both take and part timing.
        timingPositionedNotes.set(new TimingPositionedNotes(noteList,
                takeTiming,
                takeTiming,
                crossfadeLength));
        midiNotes.addAll(noteList);

        partTiming.addListener((observable, oldTiming, newTiming) -> {
            // A null timing keeps the previous index.
            if (newTiming != null) {
                timingPositionedNotes.set(new TimingPositionedNotes(midiNotes,
                        takeTiming,
                        newTiming,
                        crossfadeLength));
            }
        });
    }

    public TimingDto getTakeTiming() {
        return takeTiming;
    }

    public TimingDto getTiming() {
        return this.partTiming.get();
    }

    protected void addNoteInternal(MidiNoteDto note) {
        // The index is updated before the list, so list change listeners already find the note in
        // the index.
        this.timingPositionedNotes.get().addNoteInternal(note);
        this.midiNotes.add(note);
    }

    protected void addNotesInternal(List<MidiNoteDto> noteList) {
        this.timingPositionedNotes.get().addNotesInternal(noteList);
        this.midiNotes.addAll(noteList);
    }

    protected void removeNoteInternal(MidiNoteDto note) {
        this.timingPositionedNotes.get().removeNoteInternal(note);
        this.midiNotes.remove(note);
    }

    protected void removeNotesInternal(List<MidiNoteDto> noteList) {
        this.timingPositionedNotes.get().removeNotesInternal(noteList);
        this.midiNotes.removeAll(noteList);
    }

    public ReadOnlyObjectProperty<TimingDto> timingProperty() {
        return partTiming;
    }

    public void bindTiming(ReadOnlyObjectProperty<TimingDto> timing) {
        // Once bound, partTiming can no longer be set directly. The listener rebuilds the index on
        // every change of the source.
        partTiming.bind(timing);
    }

    public List<MidiNoteDto> getNotes() {
        // A read-only view over the live list, so later edits show through it.
        return Collections.unmodifiableList(midiNotes);
    }

    public TimingPositionedNotes getTimingPositionedNotes() {
        return timingPositionedNotes.get();
    }

    public void addListener(ListChangeListener<? super MidiNoteDto> listener) {
        viewListeners.add(listener);
        this.midiNotes.addListener(listener);
    }

    public void removeListener(ListChangeListener<? super MidiNoteDto> listener) {
        this.midiNotes.removeListener(listener);
        viewListeners.remove(listener);
    }

    public void clearViewListeners() {
        // Detaches only listeners registered through addListener. Listeners added to midiNotes in
        // other ways stay attached.
        viewListeners.forEach(midiNotes::removeListener);
        viewListeners.clear();
    }
}
