/*
 * Keeps an editable working copy of a MIDI sequence next to the sequence it was copied from, and
 * exposes whether the copy has been edited. setSequence builds the copy, ties its timing to the
 * source, moves the modified flag onto it, then attaches a visualizer if a display is set and
 * hands the copy to the edit-sequence listener. A visualizer is created whether the display
 * arrives before or after the sequence. cancelChanges throws away edits by running setSequence
 * again on the stored source.
 */
package com.obletor.app.model.track.owner;

import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.midi.EditableMidiSequence;
import com.obletor.app.audio.midi.MidiCopier;
import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.app.ui.view.midi.EditMidiDisplay;
import com.obletor.app.ui.view.midi.MidiTakeVisualizer;
import com.obletor.app.ui.view.midi.MidiTakeVisualizerInjectory;
import com.obletor.core.util.OptionalAtomicReference;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class OwnerMidiTrackPartEditor {

	/**
	 * The working copy; it stays empty until setSequence, and getSequence and
	 * captureAndResetChanges throw while it is empty.
	 */
	private final OptionalAtomicReference<EditableMidiSequence> editableMidiSequence = OptionalAtomicReference.empty();

	/**
	 * Sequence from the last setSequence call, kept so cancelChanges can rebuild the copy from it.
	 */
	private final OptionalAtomicReference<MidiSequence> originalSequence = OptionalAtomicReference.empty();

	/**
	 * Stays false until a sequence is set; after that it is bound to the current copy's modified
	 * flag.
	 */
	private final BooleanProperty modified = new SimpleBooleanProperty(false);

	private final MidiTakeVisualizerInjectory midiTakeVisualizerInjectory;
	private final MidiCopier midiCopier;
	private final AudioConfiguration audioConfiguration;

	private final OptionalAtomicReference<EditMidiDisplay> midiEditDisplay = OptionalAtomicReference.empty();
	private final OptionalAtomicReference<MidiTakeVisualizer> midiTakeVisualizer = OptionalAtomicReference.empty();
	private final OptionalAtomicReference<Consumer<EditableMidiSequence>> editSequenceListener = OptionalAtomicReference.empty();

	public OwnerMidiTrackPartEditor(MidiTakeVisualizerInjectory midiTakeVisualizerInjectory,
			MidiCopier midiCopier, AudioConfiguration audioConfiguration)
	{
		this.midiTakeVisualizerInjectory = midiTakeVisualizerInjectory;
		this.midiCopier = midiCopier;
		this.audioConfiguration = audioConfiguration;
	}

	/**
	 * Throws NoSuchElementException when no sequence has been set; isSequencePresent lets callers
	 * check first.
	 */
	public EditableMidiSequence getSequence() {
		return editableMidiSequence.getValue().orElseThrow();
	}

	public void setSequence(MidiSequence sequence) {
		originalSequence.set(sequence);

		var newTiming = sequence.getTiming();

		// The copy is made at the source's current timing, and only its notes are carried into the
		// editable sequence along with that timing and the configured crossfade length.
		var editSequence = midiCopier.copySequenceToTiming(sequence, newTiming);
		var crossfadeLength = audioConfiguration.getCrossfadeLength();
		var editable = new EditableMidiSequence(editSequence.getNotes(), newTiming, crossfadeLength);
		// The copy's timing follows the source's timing property from now on.
		editable.bindTiming(sequence.timingProperty());

		// Detaches the flag from any earlier copy so it reports only on the new one.
		modified.unbind();
		modified.bind(editable.modifiedProperty());

		// Stored before allocating because allocateMidiVisualizer reads the copy from this field.
		editableMidiSequence.set(editable);

		// Only allocates a visualizer if an edit display has been set
		allocateMidiVisualizer();

		// Runs on every setSequence, including each cancelChanges, so the listener always receives
		// the newest copy.
		editSequenceListener.ifPresent((l) -> {
			l.accept(editable);
		});
	}

	/**
	 * Does nothing unless both a copy and a display are present. Each call that does act creates a
	 * new visualizer and adds another redraw listener to the copy.
	 */
	public void allocateMidiVisualizer() {
		editableMidiSequence.ifPresent((editable) ->
			midiEditDisplay.ifPresent((display) -> allocateVisualizerForEditSequence(editable, display))
		);
	}

	public BooleanProperty modifiedProperty() {
		return modified;
	}

	/**
	 * Throws if setSequence was never called.
	 */
	public void cancelChanges() {
		setSequence(originalSequence.getValue().orElseThrow());
	}

	/**
	 * Hands back the live copy, not a snapshot, and clears its flag, so a second call returns
	 * empty until new edits are made. Throws if no sequence has been set.
	 */
	public Optional<EditableMidiSequence> captureAndResetChanges() {
		var editSequence = editableMidiSequence.getValue().orElseThrow();
		if (editSequence.isModified()) {
			editSequence.clearModified();
			return Optional.of(editSequence);
		}
		return Optional.empty();
	}

	/**
	 * Listeners of the old copy and visualizer are cleared before the display changes. If a
	 * sequence already exists, a visualizer is built for the new display.
	 */
	public void setTakeDisplayInterface(EditMidiDisplay editMidiDisplay) {
		clearViewListeners();
		midiEditDisplay.set(editMidiDisplay);
		editableMidiSequence.ifPresent((s) -> allocateMidiVisualizer());
	}

	/**
	 * Returns the holder itself, so callers see later replacement or clearing of the visualizer.
	 */
	public OptionalAtomicReference<MidiTakeVisualizer> getEditVisualizer() {
		return midiTakeVisualizer;
	}

	/**
	 * The edit-sequence listener is dropped as well, so it must be set again for the next display.
	 * The copy and its source are kept.
	 */
	public void clearTakeDisplayInterface() {
		clearViewListeners();
		midiEditDisplay.clear();
		midiTakeVisualizer.clear();
		editSequenceListener.clear();
	}

	public boolean isSequencePresent() {
		return editableMidiSequence.isPresent();
	}

	/**
	 * Called before a display is replaced or removed.
	 */
	private void clearViewListeners() {
		editableMidiSequence.ifPresent(MidiSequence::clearViewListeners);
		midiTakeVisualizer.ifPresent(MidiTakeVisualizer::clearViewListeners);
	}

	private void allocateVisualizerForEditSequence(EditableMidiSequence editable,
			EditMidiDisplay display)
	{
		var visualizer = midiTakeVisualizerInjectory.createMidiTakeVisualizer(
				display, editable);
		midiTakeVisualizer.set(visualizer);
		// Every change to the copy redraws this display. The lambda captures this display, not the
		// field.
		editable.addListener((change) -> {
			display.updateDisplay();
		});
		// Draws the take once at creation. Later redraws come from the change listener.
		visualizer.displayTake();
	}

	public void setEditSequenceListener(Consumer<EditableMidiSequence> listener) {
		editSequenceListener.set(listener);
	}
}
