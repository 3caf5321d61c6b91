/*
 * Writes saved track state back onto existing model tracks. Each overload changes the track it is
 * given and returns that same instance, so the caller keeps its own reference and its listeners.
 * Every overload applies the shared track values and then mute and solo; the owner audio track
 * also gets its record-arm flag.
 */
package com.obletor.app.state;

import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.core.dto.project.AudioTrackDto;
import com.obletor.core.dto.project.MidiTrackDto;
import com.obletor.core.dto.project.OwnerAudioTrackDto;
import com.obletor.core.dto.project.OwnerMidiTrackDto;
import com.obletor.core.dto.project.TrackDto;

public class SaveStateRestore extends StateRestore {

    public OwnerAudioTrack apply(OwnerAudioTrackDto trackDto, OwnerAudioTrack ownerAudioTrack) {
        applySaveTrackValues(trackDto, ownerAudioTrack);
        ownerAudioTrack.setArmed(trackDto.isArmedForRecord());
        return ownerAudioTrack;
    }

    public OwnerMidiTrack apply(OwnerMidiTrackDto trackDto, OwnerMidiTrack ownerMidiTrack) {
        applySaveTrackValues(trackDto, ownerMidiTrack);
        return ownerMidiTrack;
    }

    /**
     * Remote tracks are restored from the general MidiTrackDto and AudioTrackDto types, so a DTO
     * of any subtype is accepted.
     */
    public RemoteMidiTrack apply(MidiTrackDto trackDto, RemoteMidiTrack midiTrack) {
        applySaveTrackValues(trackDto, midiTrack);
        return midiTrack;
    }

    public RemoteAudioTrack apply(AudioTrackDto trackDto, RemoteAudioTrack remoteAudioTrack) {
        applySaveTrackValues(trackDto, remoteAudioTrack);
        return remoteAudioTrack;
    }

    /**
     * Mute and solo are applied after the shared values, so they are what the track ends up with.
     */
    private void applySaveTrackValues(TrackDto trackDto, Track<?, ?> audioTrack) {
        applyTrackValues(trackDto, audioTrack);
        audioTrack.setMuted(trackDto.isMuted());
        audioTrack.setSolo(trackDto.isSolo());
    }
}
