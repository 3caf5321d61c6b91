/*
 * Singleton that creates a RemoteTracks for a given owner id, giving every instance the same audio
 * and MIDI track factories.
 */
package com.obletor.app.model.track.remote;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class RemoteTracksInjectory {

    private final RemoteAudioTrackFactory audioTrackFactory;
    private final RemoteMidiTrackFactory midiTrackFactory;

    @Inject
    public RemoteTracksInjectory(RemoteAudioTrackFactory audioTrackFactory,
                                 RemoteMidiTrackFactory midiTrackFactory) {
        this.audioTrackFactory = audioTrackFactory;
        this.midiTrackFactory = midiTrackFactory;
    }

    public RemoteTracks createRemoteTracks(String ownerId) {
        // Each call builds a new collection; nothing is cached per owner id.
        return new RemoteTracks(ownerId, audioTrackFactory, midiTrackFactory);
    }
}
