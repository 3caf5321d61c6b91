/*
 * Guice singleton that builds a new editor on each call. Each editor gets the shared visualizer
 * factory and a MidiCopier and AudioConfiguration taken from their providers.
 */
package com.obletor.app.model.track.owner;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.midi.MidiCopier;
import com.obletor.app.ui.view.midi.MidiTakeVisualizerInjectory;

@Singleton
public class OwnerMidiTrackPartEditorInjectory {

	private final MidiTakeVisualizerInjectory midiTakeVisualizerInjectory;
	private final Provider<MidiCopier> midiCopierProvider;
	private final Provider<AudioConfiguration> audioConfigurationProvider;

	@Inject
	public OwnerMidiTrackPartEditorInjectory(MidiTakeVisualizerInjectory midiTakeVisualizerInjectory,
			Provider<MidiCopier> midiCopierProvider, Provider<AudioConfiguration> audioConfigurationProvider)
	{
		this.midiTakeVisualizerInjectory = midiTakeVisualizerInjectory;
		this.midiCopierProvider = midiCopierProvider;
		this.audioConfigurationProvider = audioConfigurationProvider;
	}

	/**
	 * Providers are resolved on each call, not at construction, so each editor gets whatever
	 * instance the bindings supply at that moment.
	 */
	public OwnerMidiTrackPartEditor createOwnerMidiTrackPartEditor() {
		return new OwnerMidiTrackPartEditor(
				midiTakeVisualizerInjectory,
				midiCopierProvider.get(),
				audioConfigurationProvider.get()
				);
	}
}
