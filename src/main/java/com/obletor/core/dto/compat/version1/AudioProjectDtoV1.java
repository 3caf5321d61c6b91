package com.obletor.core.dto.compat.version1;

import com.obletor.core.dto.compat.version6.AudioTakeDtoV6;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;

import java.util.List;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * A project in data format version 1 (audio only).
 */
@Getter
@SuperBuilder(toBuilder = true)
public class AudioProjectDtoV1 {

    private final ProjectInfoDto projectInfo;
    private final ProjectPreferencesDtoV1 projectPreferences;
    @Singular("addMember")
    private final List<ProjectMemberDto> members;
    @Singular("addPart")
    private final List<PartDtoV1> parts;
    @Singular("addRecordTrack")
    private final List<OwnerAudioTrackDtoV1> recordTracks;
    @Singular("addRemoteTrack")
    private final List<RemoteAudioTrackDtoV1> remoteTracks;
    @Singular("addRecordTrackPart")
    private final List<AudioTrackPartDtoV1> recordTrackParts;
    @Singular("addRemoteTrackPart")
    private final List<AudioTrackPartDtoV1> remoteTrackParts;
    @Singular("addTake")
    private final List<AudioTakeDtoV6> takes;
    @Singular("addOwnerMixdown")
    private final List<MixdownDtoV1> ownerMixdowns;
    @Singular("addRemoteMixdown")
    private final List<MixdownDtoV1> remoteMixdowns;
}
