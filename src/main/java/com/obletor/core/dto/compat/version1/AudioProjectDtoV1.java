/*
 * Immutable snapshot of a version 1 project that groups its entities into lists by kind: record
 * and remote audio tracks with their track parts, owner and remote mixdowns, plus parts, members
 * and takes. Takes use AudioTakeDtoV6, the same take type that the version 2 and 3 formats use.
 */
package com.obletor.core.dto.compat.version1;

import com.obletor.core.dto.compat.version6.AudioTakeDtoV6;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A project in data format version 1 (audio only).
 */
@Getter
@SuperBuilder(toBuilder = true)
public class AudioProjectDtoV1 {

    private final ProjectInfoDto projectInfo;
    private final ProjectPreferencesDtoV1 projectPreferences;
    private final List<ProjectMemberDto> members;
    private final List<PartDtoV1> parts;
    private final List<OwnerAudioTrackDtoV1> recordTracks;
    private final List<RemoteAudioTrackDtoV1> remoteTracks;
    private final List<AudioTrackPartDtoV1> recordTrackParts;
    private final List<AudioTrackPartDtoV1> remoteTrackParts;
    private final List<AudioTakeDtoV6> takes;
    private final List<MixdownDtoV1> ownerMixdowns;
    private final List<MixdownDtoV1> remoteMixdowns;
}
