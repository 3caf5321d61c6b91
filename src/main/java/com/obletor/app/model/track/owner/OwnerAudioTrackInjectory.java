/*
 * Builds owner audio tracks with constructor arguments drawn from Guice. The location, detector
 * and configuration come from providers each time a track is made, while one part factory is
 * shared by every track. The two creation methods differ only in whether an existing GUID is
 * passed on.
 */
package com.obletor.app.model.track.owner;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.RecordedAudioDetector;

import java.util.List;

/** Supports the creation of owner audio tracks with Guice. */
@Singleton
public class OwnerAudioTrackInjectory {

    /**
     * Providers are queried on every creation, so each track gets whatever instance the binding's
     * scope yields rather than one fixed at injection time.
     */
    private final Provider<AudioLocation> audioLocationProvider;
    private final OwnerAudioTrackPartFactory trackPartFactory;
    private final Provider<RecordedAudioDetector> audioDetectorProvider;
    private final Provider<AudioConfiguration> audioConfigurationProvider;

    @Inject
    public OwnerAudioTrackInjectory(Provider<AudioLocation> audioLocationProvider, OwnerAudioTrackPartFactory trackPartFactory,
                                    Provider<RecordedAudioDetector> audioDetectorProvider, Provider<AudioConfiguration> audioConfigurationProvider) {
        this.audioLocationProvider = audioLocationProvider;
        this.trackPartFactory = trackPartFactory;
        this.audioDetectorProvider = audioDetectorProvider;
        this.audioConfigurationProvider = audioConfigurationProvider;
    }

    public OwnerAudioTrack createOwnerAudioTrack(List<String> audioInputs, List<String> audioOutputs) {
        return new OwnerAudioTrack(audioInputs, audioOutputs, audioLocationProvider.get(), trackPartFactory, audioDetectorProvider.get(), audioConfigurationProvider.get());
    }

    /**
     * Passes the given GUID through so a track rebuilt from saved state keeps its identity.
     */
    public OwnerAudioTrack createOwnerAudioTrack(String guid, List<String> audioInputs, List<String> audioOutputs) {
        return new OwnerAudioTrack(guid, audioInputs, audioOutputs, audioLocationProvider.get(), trackPartFactory, audioDetectorProvider.get(), audioConfigurationProvider.get());
    }
}
