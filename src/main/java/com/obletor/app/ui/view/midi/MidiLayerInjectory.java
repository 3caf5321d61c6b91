/*
 * Guice singleton factory for MidiLayer. Each call fetches the AudioConfiguration from the
 * provider and passes any range and view arguments through unchanged, for either the whole part or
 * a chosen sample range.
 */
package com.obletor.app.ui.view.midi;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.midi.MidiSequence;

@Singleton
public class MidiLayerInjectory {
	private final Provider<AudioConfiguration> audioConfiguraitonProvider;
	
	@Inject
	public MidiLayerInjectory(
			Provider<AudioConfiguration> audioConfigurationProvider) {
		this.audioConfiguraitonProvider = audioConfigurationProvider;
	}
	
	public MidiLayer createMidiLayer(MidiSequence midiSequence) {
		return new MidiLayer(midiSequence, audioConfiguraitonProvider.get());
	}
	
	public MidiLayer createMidiLayer(MidiSequence midiSequence,
			int rangeStart, int rangeEnd, int viewOffset, int viewLength) {
		return new MidiLayer(midiSequence, rangeStart, rangeEnd,
				viewOffset, viewLength, audioConfiguraitonProvider.get());
	}
}
