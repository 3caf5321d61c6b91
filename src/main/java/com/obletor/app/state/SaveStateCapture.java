/*
 * Turns project model objects into DTOs for saving, one overload per model type, chosen at compile
 * time by the argument's static type. Each overload creates the matching DTO builder and passes it
 * to shared StateCapture helpers for the common values. It then adds the fields this capture keeps
 * beyond those helpers, such as mute, solo, record-arm, inputs and capture counts, and builds the
 * DTO. Every call returns a new DTO and does not change the model object.
 */
package com.obletor.app.state;

import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.model.project.ProjectPreferences;
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.model.take.MidiTake;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.musician.Musician;
import com.obletor.core.dto.musician.MusicianDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.OwnerAudioTrackDto;
import com.obletor.core.dto.project.OwnerAudioTrackPartDto;
import com.obletor.core.dto.project.OwnerMidiTrackDto;
import com.obletor.core.dto.project.OwnerMidiTrackPartDto;
import com.obletor.core.dto.project.ProjectEntityChangeDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectPreferencesDto;
import com.obletor.core.dto.project.RemoteAudioTrackDto;
import com.obletor.core.dto.project.RemoteAudioTrackPartDto;
import com.obletor.core.dto.project.RemoteMidiTrackDto;
import com.obletor.core.dto.project.RemoteMidiTrackPartDto;

public class SaveStateCapture extends StateCapture {

    /**
     * Only the generic project-entity values are captured, into the base ProjectEntityChangeDto
     * type.
     */
    public ChangeDto capture(ProjectEntity entity) {
        ProjectEntityChangeDto.ProjectEntityChangeDtoBuilder<?, ?> builder = ProjectEntityChangeDto.builder();
        captureProjectEntityValues(entity, builder);
        return builder.build();
    }

    /**
     * Only owner audio tracks also record their inputs and record-arm flag. The other track
     * overloads add just mute and solo.
     */
    public OwnerAudioTrackDto capture(OwnerAudioTrack ownerAudioTrack) {
        OwnerAudioTrackDto.OwnerAudioTrackDtoBuilder<?, ?> builder = OwnerAudioTrackDto.builder();
        captureTrackValues(ownerAudioTrack, builder);
        builder.inputs(ownerAudioTrack.getInputs())
            .muted(ownerAudioTrack.isMuted())
            .solo(ownerAudioTrack.isSolo())
            .armedForRecord(ownerAudioTrack.isArmed());
        return builder.build();
    }

    public OwnerMidiTrackDto capture(OwnerMidiTrack ownerMidiTrack) {
        OwnerMidiTrackDto.OwnerMidiTrackDtoBuilder<?, ?> builder = OwnerMidiTrackDto.builder();
        captureTrackValues(ownerMidiTrack, builder);
        builder.muted(ownerMidiTrack.isMuted())
            .solo(ownerMidiTrack.isSolo());
        return builder.build();
    }

    /**
     * Owner parts add a capture count after the entity and part values, while the remote part
     * overloads stop at the shared values.
     */
    public OwnerAudioTrackPartDto capture(OwnerAudioTrackPart trackPart) {
        OwnerAudioTrackPartDto.OwnerAudioTrackPartDtoBuilder<?, ?> builder = OwnerAudioTrackPartDto.builder();
        captureProjectEntityValues(trackPart, builder);
        captureTrackPartValues(trackPart, builder);
        builder.captureCount(trackPart.getCaptureCount());
        return builder.build();
    }

    public RemoteAudioTrackPartDto capture(RemoteAudioTrackPart trackPart) {
        RemoteAudioTrackPartDto.RemoteAudioTrackPartDtoBuilder<?, ?> builder = RemoteAudioTrackPartDto.builder();
        captureProjectEntityValues(trackPart, builder);
        captureTrackPartValues(trackPart, builder);
        return builder.build();
    }

    public OwnerMidiTrackPartDto capture(OwnerMidiTrackPart trackPart) {
        OwnerMidiTrackPartDto.OwnerMidiTrackPartDtoBuilder<?, ?> builder = OwnerMidiTrackPartDto.builder();
        captureProjectEntityValues(trackPart, builder);
        captureTrackPartValues(trackPart, builder);
        builder.captureCount(trackPart.getCaptureCount());
        return builder.build();
    }

    public RemoteMidiTrackPartDto capture(RemoteMidiTrackPart trackPart) {
        RemoteMidiTrackPartDto.RemoteMidiTrackPartDtoBuilder<?, ?> builder = RemoteMidiTrackPartDto.builder();
        captureProjectEntityValues(trackPart, builder);
        captureTrackPartValues(trackPart, builder);
        return builder.build();
    }

    /**
     * Remote tracks keep mute and solo in a save too, but take no inputs or arm state.
     */
    public RemoteAudioTrackDto capture(RemoteAudioTrack remoteAudioTrack) {
        RemoteAudioTrackDto.RemoteAudioTrackDtoBuilder<?, ?> builder = RemoteAudioTrackDto.builder();
        captureTrackValues(remoteAudioTrack, builder);
        builder.muted(remoteAudioTrack.isMuted())
            .solo(remoteAudioTrack.isSolo());
        return builder.build();
    }

    public RemoteMidiTrackDto capture(RemoteMidiTrack remoteMidiTrack) {
        RemoteMidiTrackDto.RemoteMidiTrackDtoBuilder<?, ?> builder = RemoteMidiTrackDto.builder();
        captureTrackValues(remoteMidiTrack, builder);
        builder.muted(remoteMidiTrack.isMuted())
            .solo(remoteMidiTrack.isSolo());
        return builder.build();
    }

    /**
     * The project info, preferences and take overloads have no extra fields: the shared
     * captureValues helper fills the whole builder.
     */
    public ProjectInfoDto capture(ProjectInfo projectInfo) {
        ProjectInfoDto.ProjectInfoDtoBuilder<?, ?> builder = ProjectInfoDto.builder();
        captureValues(projectInfo, builder);
        return builder.build();
    }

    public ProjectPreferencesDto capture(ProjectPreferences projectPreferences) {
        ProjectPreferencesDto.ProjectPreferencesDtoBuilder<?, ?> builder = ProjectPreferencesDto.builder();
        captureValues(projectPreferences, builder);
        return builder.build();
    }

    public AudioTakeDto capture(AudioTake take) {
        AudioTakeDto.AudioTakeDtoBuilder<?, ?> builder = AudioTakeDto.builder();
        captureValues(take, builder);
        return builder.build();
    }

    public MidiTakeDto capture(MidiTake take) {
        MidiTakeDto.MidiTakeDtoBuilder<?, ?> builder = MidiTakeDto.builder();
        captureValues(take, builder);
        return builder.build();
    }

    public MusicianDto capture(Musician musician) {
        MusicianDto.MusicianDtoBuilder<?, ?> builder = MusicianDto.builder();
        captureMusicianValues(musician, builder);
        return builder.build();
    }

    /**
     * Overrides the StateCapture version, so callers holding the base type get the save form with
     * both entity and member values.
     */
    @Override
    public ProjectMemberDto capture(ProjectMember projectMember) {
        ProjectMemberDto.ProjectMemberDtoBuilder<?, ?> builder = ProjectMemberDto.builder();
        captureProjectEntityValues(projectMember, builder);
        captureMemberValues(projectMember, builder);
        return builder.build();
    }
}
