/*
 * Singleton that assembles each RemoteMidiTrack from six dependencies. The part factory, play
 * buffer factory and synth generator factory are injected once and shared by every track it makes.
 * The AudioLocation, SynthInstrument and AudioConfiguration are fetched from providers on each
 * call. This means Guice scoping decides whether tracks share them.
 */
package com.obletor.app.model.track.remote;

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
public class RemoteMidiTrackInjectory {

    private final Provider<AudioLocation> locationProvider;
    private final RemoteMidiTrackPartFactory trackPartFactory;
    private final MidiPlayBufferFactory midiPlayBufferFactory;
    private final SynthAudioGeneratorFactory synthAudioGeneratorFactory;
    /**
     * This provider is held instead of an instance, so each track gets its instrument from a fresh
     * call to get() at creation time.
     */
    private final Provider<SynthInstrument> synthInstrumentProvider;
    private final Provider<AudioConfiguration> audioConfigurationProvider;

    @Inject
    public RemoteMidiTrackInjectory(Provider<AudioLocation> locationProvider,
                                    RemoteMidiTrackPartFactory trackPartFactory,
                                    MidiPlayBufferFactory midiPlayBufferFactory,
                                    SynthAudioGeneratorFactory synthAudioGeneratorFactory,
                                    Provider<SynthInstrument> synthInstrumentProvider,
                                    Provider<AudioConfiguration> audioConfigurationProvider) {
        this.locationProvider = locationProvider;
        this.trackPartFactory = trackPartFactory;
        this.midiPlayBufferFactory = midiPlayBufferFactory;
        this.synthAudioGeneratorFactory = synthAudioGeneratorFactory;
        this.synthInstrumentProvider = synthInstrumentProvider;
        this.audioConfigurationProvider = audioConfigurationProvider;
    }

    public RemoteMidiTrack createRemoteMidiTrack(String guid, List<String> audioOutputs) {
        // The guid becomes the track id, and audioOutputs is passed through unchanged to the
        // superclass.
        return new RemoteMidiTrack(guid, audioOutputs, locationProvider.get(),
                trackPartFactory, midiPlayBufferFactory, synthAudioGeneratorFactory,
                synthInstrumentProvider.get(), audioConfigurationProvider.get());
    }
}
