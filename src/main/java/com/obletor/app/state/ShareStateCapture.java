/*
 * Turns model objects into DTOs for sharing, using only the shared StateCapture helpers and adding
 * no extra fields. Track DTOs leave out the mute, solo, inputs and record-arm fields that
 * SaveStateCapture adds, and part DTOs leave out the capture count. Part and take overloads accept
 * only owner types, while the track overloads accept any audio or MIDI track.
 */
package com.obletor.app.state;

import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.musician.Musician;
import com.obletor.core.dto.musician.MusicianDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTrackDto;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTrackDto;
import com.obletor.core.dto.project.MidiTrackPartDto;
import com.obletor.core.dto.project.ProjectInfoDto;

public class ShareStateCapture extends StateCapture {

    /**
     * Takes any AudioTrack, owner or remote, and fills only the shared track values.
     */
    public AudioTrackDto capture(AudioTrack<?, ?> ownerAudioTrack) {
        AudioTrackDto.AudioTrackDtoBuilder<?, ?> builder = AudioTrackDto.builder();
        captureTrackValues(ownerAudioTrack, builder);
        return builder.build();
    }

    public MidiTrackDto capture(MidiTrack<?, ?> midiTrack) {
        MidiTrackDto.MidiTrackDtoBuilder<?, ?> builder = MidiTrackDto.builder();
        captureTrackValues(midiTrack, builder);
        return builder.build();
    }

    /**
     * Produces the general AudioTrackPartDto, not the owner-specific one, so no capture count is
     * included.
     */
    public AudioTrackPartDto capture(OwnerAudioTrackPart trackPart) {
        AudioTrackPartDto.AudioTrackPartDtoBuilder<?, ?> builder = AudioTrackPartDto.builder();
        captureProjectEntityValues(trackPart, builder);
        super.captureTrackPartValues(trackPart, builder);
        return builder.build();
    }

    public MidiTrackPartDto capture(OwnerMidiTrackPart trackPart) {
        MidiTrackPartDto.MidiTrackPartDtoBuilder<?, ?> builder = MidiTrackPartDto.builder();
        captureProjectEntityValues(trackPart, builder);
        captureTrackPartValues(trackPart, builder);
        return builder.build();
    }

    public ProjectInfoDto capture(ProjectInfo projectInfo) {
        ProjectInfoDto.ProjectInfoDtoBuilder<?, ?> builder = ProjectInfoDto.builder();
        captureValues(projectInfo, builder);
        return builder.build();
    }

    /**
     * Only owner takes have an overload here, unlike SaveStateCapture, which accepts any AudioTake
     * or MidiTake.
     */
    public AudioTakeDto capture(OwnerAudioTake take) {
        AudioTakeDto.AudioTakeDtoBuilder<?, ?> builder = AudioTakeDto.builder();
        captureValues(take, builder);
        return builder.build();
    }

    public MidiTakeDto capture(OwnerMidiTake take) {
        MidiTakeDto.MidiTakeDtoBuilder<?, ?> builder = MidiTakeDto.builder();
        captureValues(take, builder);
        return builder.build();
    }

    public MusicianDto capture(Musician musician) {
        MusicianDto.MusicianDtoBuilder<?, ?> builder = MusicianDto.builder();
        captureMusicianValues(musician, builder);
        return builder.build();
    }
}
