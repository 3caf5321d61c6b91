/*
 * Applies shared track and part DTOs onto the local remote copies. Each method changes and returns
 * the object it is given, using only the StateRestore helpers, and unlike SaveStateRestore it sets
 * no mute or solo itself.
 */
package com.obletor.app.state;

import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.core.dto.project.AudioTrackDto;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.dto.project.MidiTrackDto;
import com.obletor.core.dto.project.MidiTrackPartDto;

public class ShareStateRestore extends StateRestore {

    public RemoteMidiTrack apply(MidiTrackDto trackDto, RemoteMidiTrack midiTrack) {
        applyTrackValues(trackDto, midiTrack);
        return midiTrack;
    }

    public RemoteAudioTrack apply(AudioTrackDto trackDto, RemoteAudioTrack remoteAudioTrack) {
        applyTrackValues(trackDto, remoteAudioTrack);
        return remoteAudioTrack;
    }

    /**
     * Overrides the StateRestore version, so a base-typed caller gets this shared-state restore
     * for remote audio parts.
     */
    @Override
    public RemoteAudioTrackPart apply(AudioTrackPartDto trackPartDto, RemoteAudioTrackPart remoteTrackPart) {
        applyTrackPartValues(trackPartDto, remoteTrackPart);
        return remoteTrackPart;
    }

    @Override
    public RemoteMidiTrackPart apply(MidiTrackPartDto trackPartDto, RemoteMidiTrackPart remoteTrackPart) {
        applyTrackPartValues(trackPartDto, remoteTrackPart);
        return remoteTrackPart;
    }
}
