/*
 * Singleton factory for the four track view kinds: owner and remote, each in audio and MIDI form.
 * Audio views receive the audio display factory and MIDI views receive the track MIDI display
 * factory. Every view gets an AnimationProcessor fetched from its Provider at creation. The caller
 * must pass a view resource whose controller type matches the view being built, which the
 * parameter types enforce.
 */
package com.obletor.app.ui.view.track;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.ui.controller.tracks.OwnerAudioTrackController;
import com.obletor.app.ui.controller.tracks.OwnerMidiTrackController;
import com.obletor.app.ui.controller.tracks.RemoteAudioTrackController;
import com.obletor.app.ui.controller.tracks.RemoteMidiTrackController;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.animation.AnimationProcessor;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.midi.MidiDisplayInjectory;
import com.obletor.app.ui.view.wave.TrackAudioDisplayInjectory;

import javafx.scene.layout.Pane;

@Singleton
public class TrackViewInjectory {
	private final TrackAudioDisplayInjectory trackAudioDisplayInjectory;
	private final Provider<LayoutService> layoutServiceProvider;
	private final Provider<JavaFxRunner> javaFxRunnerProvider;
	private final TrackMidiDisplayInjectory trackMidiDisplayInjectory;
	private final MidiDisplayInjectory midiDisplayInjectory;
	/**
	 * AnimationProcessor is fetched through a Provider on each create call rather than once in the
	 * constructor, so Guice's binding scope decides whether views share one processor or each get
	 * their own.
	 */
	private final Provider<AnimationProcessor> animationProcessorProvider;

	@Inject
	public TrackViewInjectory(
			TrackAudioDisplayInjectory trackAudioDisplayInjectory,
			Provider<LayoutService> layoutServiceProvider,
			Provider<JavaFxRunner> javaFxRunnerProvider,
			TrackMidiDisplayInjectory trackMidiDisplayInjectory,
			MidiDisplayInjectory midiDisplayInjectory,
			Provider<AnimationProcessor> animationProcessorProvider) {
		this.trackAudioDisplayInjectory = trackAudioDisplayInjectory;
		this.layoutServiceProvider = layoutServiceProvider;
		this.javaFxRunnerProvider = javaFxRunnerProvider;
		this.trackMidiDisplayInjectory = trackMidiDisplayInjectory;
		this.midiDisplayInjectory = midiDisplayInjectory;
		this.animationProcessorProvider = animationProcessorProvider;
	}
	
	/**
	 * Owner and remote audio views get the same arguments and differ only in the view class and
	 * the controller type of the resource.
	 */
	public OwnerAudioTrackView createOwnerAudioTrackView(ViewResource<Pane, OwnerAudioTrackController> viewResource) {
		return new OwnerAudioTrackView(viewResource,
				trackAudioDisplayInjectory,
				animationProcessorProvider.get());
	}
	
	public RemoteAudioTrackView createRemoteAudioTrackView(ViewResource<Pane, RemoteAudioTrackController> viewResource) {
		return new RemoteAudioTrackView(viewResource,
				trackAudioDisplayInjectory,
				animationProcessorProvider.get());
	}
	
	/**
	 * MIDI views get the track-level MIDI factory, which builds their current, next and previous
	 * MIDI displays.
	 */
	public OwnerMidiTrackView createOwnerMidiTrackView(ViewResource<Pane, OwnerMidiTrackController> viewResource) {
		return new OwnerMidiTrackView(
				viewResource,
				trackMidiDisplayInjectory,
				animationProcessorProvider.get());
	}
	public RemoteMidiTrackView createRemoteMidiTrackView(ViewResource<Pane, RemoteMidiTrackController> viewResource) {
		return new RemoteMidiTrackView(viewResource,
				trackMidiDisplayInjectory,
				animationProcessorProvider.get());
	}
}
