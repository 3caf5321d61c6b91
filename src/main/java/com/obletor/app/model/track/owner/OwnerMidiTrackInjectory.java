/*
 * Assembles OwnerMidiTrack objects from shared factories and per-track values. The part factory,
 * the play buffer factory and the synth generator factory are held once and passed to every track.
 * The audio location, synth instrument and audio configuration are fetched from providers on each
 * call. The two methods differ only in whether an existing id is passed through.
 */
package com.obletor.app.model.track.owner;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.buffer.MidiPlayBufferFactory;
import com.obletor.app.audio.buffer.SynthAudioGeneratorFactory;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.midi.SynthInstrument;
import com.obletor.app.audio.sequencer.AudioLocation;

import java.util.List;

@Singleton
public class OwnerMidiTrackInjectory {

    /**
     * Fetched per call, so each track gets whatever AudioLocation the binding yields at creation
     * time. The same applies to the instrument and configuration providers below.
     */
    private final Provider<AudioLocation> audioLocationProvider;
    private final OwnerMidiTrackPartFactory trackPartFactory;
    private final MidiPlayBufferFactory midiPlayBufferFactory;
    private final SynthAudioGeneratorFactory synthAudioGeneratorFactory;
    private final Provider<SynthInstrument> synthInstrumentProvider;
    private final Provider<AudioConfiguration> audioConfigurationProvider;

    @Inject
    public OwnerMidiTrackInjectory(
            Provider<AudioLocation> audioLocationProvider,
            OwnerMidiTrackPartFactory trackPartFactory,
            MidiPlayBufferFactory midiPlayBufferFactory,
            SynthAudioGeneratorFactory synthAudioGeneratorFactory,
            Provider<SynthInstrument> synthInstrumentProvider,
            Provider<AudioConfiguration> audioConfigurationProvider) {
        this.audioLocationProvider = audioLocationProvider;
        this.trackPartFactory = trackPartFactory;
        this.midiPlayBufferFactory = midiPlayBufferFactory;
        this.synthAudioGeneratorFactory = synthAudioGeneratorFactory;
        this.synthInstrumentProvider = synthInstrumentProvider;
        this.audioConfigurationProvider = audioConfigurationProvider;
    }

    /**
     * Leaves the id to the OwnerMidiTrack constructor that takes no guid. OwnerMidiTrackFactory
     * uses this for brand new tracks.
     */
    public OwnerMidiTrack createMidiTrack(List<String> outputs) {
        return new OwnerMidiTrack(
                outputs,
                audioLocationProvider.get(),
                trackPartFactory,
                midiPlayBufferFactory,
                synthAudioGeneratorFactory,
                synthInstrumentProvider.get(),
                audioConfigurationProvider.get());
    }

    /**
     * OwnerMidiTrackFactory calls this when rebuilding a track from a DTO, forwarding the DTO id
     * as the track's guid.
     */
    public OwnerMidiTrack createMidiTrack(String id, List<String> outputs) {
        return new OwnerMidiTrack(
                id,
                outputs,
                audioLocationProvider.get(),
                trackPartFactory,
                midiPlayBufferFactory,
                synthAudioGeneratorFactory,
                synthInstrumentProvider.get(),
                audioConfigurationProvider.get());
    }
}
