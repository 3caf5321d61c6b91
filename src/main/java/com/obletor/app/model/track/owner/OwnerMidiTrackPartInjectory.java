/*
 * Guice singleton that constructs owner MIDI track parts, either without an id for new parts or
 * with a given id for restored ones. Both overloads pass the same take factory and editor
 * injectory. Each call takes a MidiVault and an AudioConfiguration from the providers.
 */
package com.obletor.app.model.track.owner;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.model.take.OwnerMidiTakeFactory;
import com.obletor.app.storage.midi.MidiVault;

@Singleton
public class OwnerMidiTrackPartInjectory {

    private final Provider<MidiVault> midiVaultProvider;

    private final OwnerMidiTakeFactory midiTakeFactory;

    private final OwnerMidiTrackPartEditorInjectory trackPartEditorInjectory;

    private final Provider<AudioConfiguration> audioConfigurationProvider;

	@Inject
    public OwnerMidiTrackPartInjectory(Provider<MidiVault> midiVaultProvider,
            OwnerMidiTakeFactory midiTakeFactory,
            OwnerMidiTrackPartEditorInjectory trackPartEditorInjectory,
            Provider<AudioConfiguration> audioConfigurationProvider)
	{
        this.midiVaultProvider = midiVaultProvider;
        this.midiTakeFactory = midiTakeFactory;
        this.trackPartEditorInjectory = trackPartEditorInjectory;
        this.audioConfigurationProvider = audioConfigurationProvider;
    }

	/**
	 * Uses the id-less constructor; OwnerMidiTrackPartFactory calls this when creating a brand-new
	 * part.
	 */
	public OwnerMidiTrackPart createOwnerMidiTrackPart() {
        return new OwnerMidiTrackPart(
                midiVaultProvider.get(),
                midiTakeFactory,
                trackPartEditorInjectory,
                audioConfigurationProvider.get());
    }

    /**
     * OwnerMidiTrackPartFactory calls this with a DTO's id when restoring, so the part keeps its
     * saved identity.
     */
    public OwnerMidiTrackPart createOwnerMidiTrackPart(String id) {
        return new OwnerMidiTrackPart(
                id,
                midiVaultProvider.get(),
                midiTakeFactory,
                trackPartEditorInjectory,
                audioConfigurationProvider.get());
    }
}
