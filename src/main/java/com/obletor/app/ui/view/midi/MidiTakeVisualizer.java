/*
 * Connects TakeVisualizer calls for a MIDI take to a MidiTakeDisplayInterface, using one MidiLayer
 * built in the constructor for the whole part or a given range. A listener on the sequence makes
 * each change re-send the layer and redraw the stopped view. clearViewListeners asks the sequence
 * to drop its view listeners.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.app.model.take.TakeVisualizer;

public class MidiTakeVisualizer implements TakeVisualizer {
	private final MidiTakeDisplayInterface midiTakeDisplayInterface;
	private final MidiLayer midiLayer;
	private final MidiSequence midiSequence;

	public MidiTakeVisualizer(
			MidiTakeDisplayInterface midiTakeDisplayInterface,
			MidiSequence midiSequence,
			MidiLayerInjectory midiLayerInjectory) {
		this.midiTakeDisplayInterface = midiTakeDisplayInterface;
		this.midiLayer = midiLayerInjectory.createMidiLayer(midiSequence);
		this.midiSequence = midiSequence;
		// Registered per instance, so each change to the sequence redraws this take through
		// displayTake.
		midiSequence.addListener((change) -> this.displayTake());
	}
	public MidiTakeVisualizer(
			MidiTakeDisplayInterface midiTakeDisplayInterface,
			MidiSequence midiSequence, int rangeStart, int rangeEnd,
			int viewOffset, int viewLength,
			MidiLayerInjectory midiLayerInjectory) {
		this.midiTakeDisplayInterface = midiTakeDisplayInterface;
		this.midiLayer = midiLayerInjectory.createMidiLayer(midiSequence,
				rangeStart, rangeEnd, viewOffset, viewLength);
		this.midiSequence = midiSequence;
		midiSequence.addListener((change) -> this.displayTake());
	}

	@Override
	public void displayTake() {
		// The layer is attached before the stopped view is drawn, so the display renders this
		// take's bars.
		midiTakeDisplayInterface.setViewLayer(midiLayer);
		midiTakeDisplayInterface.displayStoppedValues();
	}
	
	@Override
	public void position(int startPosition, int endPosition) {
		midiTakeDisplayInterface.displayPosition(startPosition,
				endPosition);
	}
	
	@Override
	public void clearMotionLayer() {
		// Clearing motion means falling back to the stopped view.
		midiTakeDisplayInterface.displayStoppedValues();
	}
	
	public void clearViewListeners() {
		midiSequence.clearViewListeners();
	}
}
