/*
 * Collection of remote audio and MIDI tracks tagged with a single owner id. Each add method builds
 * a track from a saved DTO with the matching factory, registers it through the inherited
 * addAudioTrack or addMidiTrack, and returns it. A visit reaches this collection before the
 * superclass continues it.
 */
package com.obletor.app.model.track.remote;

import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.track.common.Tracks;
import com.obletor.core.dto.project.AudioTrackDto;
import com.obletor.core.dto.project.MidiTrackDto;

import java.util.List;

public class RemoteTracks extends Tracks<RemoteAudioTrack, RemoteMidiTrack> {

    /**
     * The owner id is set once and only read through getOwnerId; it is not passed to either track
     * factory.
     */
    private final String ownerId;
    private final RemoteAudioTrackFactory remoteTrackFactory;
    private final RemoteMidiTrackFactory midiTrackFactory;

    public RemoteTracks(String ownerId,
                        RemoteAudioTrackFactory audioTrackFactory,
                        RemoteMidiTrackFactory midiTrackFactory) {
        this.ownerId = ownerId;
        this.remoteTrackFactory = audioTrackFactory;
        this.midiTrackFactory = midiTrackFactory;
    }

    public RemoteAudioTrack addAudioTrack(AudioTrackDto trackDto, List<String> outputs) {
        RemoteAudioTrack remoteAudioTrack =
                remoteTrackFactory.createRemoteAudioTrack(trackDto, outputs);
        // The track is registered before it is returned, so callers always get a track that is
        // already in the collection.
        addAudioTrack(remoteAudioTrack);
        return remoteAudioTrack;
    }

    public RemoteMidiTrack addMidiTrack(MidiTrackDto trackDto, List<String> outputs) {
        RemoteMidiTrack remoteMidiTrack =
                midiTrackFactory.createRemoteMidiTrack(trackDto, outputs);
        // Registration happens before the return, as in addAudioTrack, so the returned track is
        // already held here.
        addMidiTrack(remoteMidiTrack);
        return remoteMidiTrack;
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        // The visitor sees the collection before the superclass carries on with the rest of the
        // visit.
        visitor.visit(this);
        super.accept(visitor);
    }

    public String getOwnerId() {
        return ownerId;
    }
}
