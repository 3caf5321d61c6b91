/*
 * Immutable snapshot of a version 2 project in which parts, audio tracks, audio track parts and
 * mixdowns each come as a separate owner list and remote list, while members and audio takes stay
 * single lists. Preferences use the current ProjectPreferencesDto instead of the version 1 type.
 * Every list field is marked @Singular, so besides the whole-list setter the builder gains an add
 * method per element, named by the annotation.
 */
package com.obletor.core.dto.compat.version2;

import com.obletor.core.dto.compat.version1.AudioTrackPartDtoV1;
import com.obletor.core.dto.compat.version1.MixdownDtoV1;
import com.obletor.core.dto.compat.version1.OwnerAudioTrackDtoV1;
import com.obletor.core.dto.compat.version1.PartDtoV1;
import com.obletor.core.dto.compat.version1.RemoteAudioTrackDtoV1;
import com.obletor.core.dto.compat.version6.AudioTakeDtoV6;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectPreferencesDto;

import java.util.List;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * A project in data format version 2 (entities split into owner and remote lists).
 */
@Getter
@SuperBuilder(toBuilder = true)
public class AudioProjectDtoV2 {

    private final ProjectInfoDto projectInfo;
    private final ProjectPreferencesDto projectPreferences;
    @Singular("addMember")
    private final List<ProjectMemberDto> members;
    @Singular("addOwnerPart")
    private final List<PartDtoV1> ownerParts;
    @Singular("addRemotePart")
    private final List<PartDtoV1> remoteParts;
    @Singular("addOwnerAudioTrack")
    private final List<OwnerAudioTrackDtoV1> ownerAudioTracks;
    @Singular("addRemoteAudioTrack")
    private final List<RemoteAudioTrackDtoV1> remoteAudioTracks;
    @Singular("addOwnerAudioTrackPart")
    private final List<AudioTrackPartDtoV1> ownerAudioTrackParts;
    @Singular("addRemoteAudioTrackPart")
    private final List<AudioTrackPartDtoV1> remoteAudioTrackParts;
    @Singular("addAudioTake")
    private final List<AudioTakeDtoV6> audioTakes;
    @Singular("addOwnerMixdown")
    private final List<MixdownDtoV1> ownerMixdowns;
    @Singular("addRemoteMixdown")
    private final List<MixdownDtoV1> remoteMixdowns;
}
