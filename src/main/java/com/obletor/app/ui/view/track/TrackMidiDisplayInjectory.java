/*
 * Builds the three MIDI display views for a track: current, next and previous. Each one gets the
 * shared MIDI display and take-visualizer factories plus a LayoutService. The current display also
 * gets a measure marker pane but no sequencer, while the next and previous displays get a
 * Sequencer instead. Services come from Providers resolved on each create call, so each display
 * receives whatever instance Guice hands out when it is built.
 */
package com.obletor.app.ui.view.track;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.app.ui.custom.MeasureMarkerPane;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.midi.MidiDisplayInjectory;
import com.obletor.app.ui.view.midi.MidiTakeVisualizerInjectory;
import com.obletor.app.ui.view.midi.TrackCurrentMidiDisplay;
import com.obletor.app.ui.view.midi.TrackNextMidiDisplay;
import com.obletor.app.ui.view.midi.TrackPreviousMidiDisplay;

@Singleton
public class TrackMidiDisplayInjectory {
	private final MidiDisplayInjectory midiDisplayInjectory;
	private final MidiTakeVisualizerInjectory midiTakeVisualizerInjectory;
	/**
	 * Sequencer and LayoutService are kept as Providers and only resolved inside the create
	 * methods, so a lookup happens only when a display is actually built. The factories above are
	 * plain instances shared by every display this singleton creates.
	 */
	private final Provider<Sequencer> sequencerProvider;
	private final Provider<LayoutService> layoutServiceProvider;

	@Inject
	public TrackMidiDisplayInjectory(MidiDisplayInjectory midiDisplayInjectory,
			MidiTakeVisualizerInjectory midiTakeVisualizerInjectory,
			Provider<Sequencer> sequencerProvider,
			Provider<LayoutService> layoutServiceProvider) {
		this.midiDisplayInjectory = midiDisplayInjectory;
		this.midiTakeVisualizerInjectory = midiTakeVisualizerInjectory;
		this.sequencerProvider = sequencerProvider;
		this.layoutServiceProvider = layoutServiceProvider;
	}
	
	public TrackCurrentMidiDisplay createTrackMidiDisplay(
			MidiAnimationPane animationPane,
			MeasureMarkerPane measureMarkerPane,
			MidiTrack<?, ?> midiTrack) {
		return new TrackCurrentMidiDisplay(
				animationPane,
				measureMarkerPane,
				midiTrack,
				midiDisplayInjectory,
				midiTakeVisualizerInjectory,
				layoutServiceProvider.get());
	}
	
	/**
	 * Next and previous displays take identical arguments and differ only in the class built and
	 * the pane passed in.
	 */
	public TrackNextMidiDisplay createTrackNextMidiDisplay(
			MidiAnimationPane nextAnimationPane,
			MidiTrack<?, ?> midiTrack) {
		return new TrackNextMidiDisplay(
				nextAnimationPane,
				midiTrack,
				midiDisplayInjectory,
				midiTakeVisualizerInjectory,
				sequencerProvider.get(),
				layoutServiceProvider.get());
	}

	public TrackPreviousMidiDisplay createTrackPreviousMidiDisplay(
			MidiAnimationPane previousAnimationPane,
			MidiTrack<?, ?> midiTrack) {
		return new TrackPreviousMidiDisplay(
				previousAnimationPane,
				midiTrack,
				midiDisplayInjectory,
				midiTakeVisualizerInjectory,
				sequencerProvider.get(),
				layoutServiceProvider.get());
	}
}
