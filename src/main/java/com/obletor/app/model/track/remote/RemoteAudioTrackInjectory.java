/*
 * Singleton that constructs each RemoteAudioTrack, passing it the shared part factory and an
 * AudioLocation fetched from a provider.
 */
package com.obletor.app.model.track.remote;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.AudioLocation;

import java.util.List;

@Singleton
public class RemoteAudioTrackInjectory {

    private final RemoteAudioTrackPartFactory trackPartFactory;
    private final Provider<AudioLocation> locationProvider;

    @Inject
    public RemoteAudioTrackInjectory(RemoteAudioTrackPartFactory trackPartFactory,
                                     Provider<AudioLocation> locationProvider) {
        this.trackPartFactory = trackPartFactory;
        this.locationProvider = locationProvider;
    }

    public RemoteAudioTrack createRemoteAudioTrack(String guid, List<String> outputs) {
        // The provider is asked on every call, so whether tracks share one AudioLocation depends
        // on how Guice scopes that binding.
        return new RemoteAudioTrack(guid, outputs, trackPartFactory, locationProvider.get());
    }
}
