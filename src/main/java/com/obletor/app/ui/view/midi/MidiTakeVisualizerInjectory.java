/*
 * Guice singleton factory for MidiTakeVisualizer. It holds one injected MidiLayerInjectory and
 * passes it to every visualizer it creates, together with the caller's display interface, sequence
 * and, for the ranged overload, the range and view arguments.
 */
package com.obletor.app.ui.view.midi;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.midi.MidiSequence;

@Singleton
public class MidiTakeVisualizerInjectory {
	private final MidiLayerInjectory midiLayerInjectory;

	@Inject
	public MidiTakeVisualizerInjectory(MidiLayerInjectory midiLayerInjectory) {
		this.midiLayerInjectory = midiLayerInjectory;
	}
	
	public MidiTakeVisualizer createMidiTakeVisualizer(
			MidiTakeDisplayInterface midiTakeDisplayInterface,
			MidiSequence midiSequence) {
		return new MidiTakeVisualizer(midiTakeDisplayInterface, midiSequence,
				midiLayerInjectory);
	}
	
	public MidiTakeVisualizer createMidiTakeVisualizer(
			MidiTakeDisplayInterface midiTakeDisplayInterface,
			MidiSequence midiSequence, int rangeStart, int rangeEnd,
			int viewOffset, int viewLength) {
		return new MidiTakeVisualizer(midiTakeDisplayInterface, midiSequence,
				rangeStart, rangeEnd, viewOffset, viewLength, midiLayerInjectory);
	}
}
