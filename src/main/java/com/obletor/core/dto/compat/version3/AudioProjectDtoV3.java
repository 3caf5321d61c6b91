/*
 * Immutable snapshot of a version 3 project that keeps the version 2 owner and remote lists for
 * parts, audio tracks, audio track parts and mixdowns. It extends them with owner and remote MIDI
 * tracks, owner and remote MIDI track parts and a single list of MIDI takes. Unlike version 2, no
 * list is marked @Singular, so the builder takes only whole lists.
 */
package com.obletor.core.dto.compat.version3;

import com.obletor.core.dto.compat.version1.AudioTrackPartDtoV1;
import com.obletor.core.dto.compat.version1.MixdownDtoV1;
import com.obletor.core.dto.compat.version1.OwnerAudioTrackDtoV1;
import com.obletor.core.dto.compat.version1.PartDtoV1;
import com.obletor.core.dto.compat.version1.RemoteAudioTrackDtoV1;
import com.obletor.core.dto.compat.version6.AudioTakeDtoV6;
import com.obletor.core.dto.compat.version6.MidiTakeDtoV6;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectPreferencesDto;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A project in data format version 3 (adds MIDI tracks).
 */
@Getter
@SuperBuilder(toBuilder = true)
public class AudioProjectDtoV3 {

    private final ProjectInfoDto projectInfo;
    private final ProjectPreferencesDto projectPreferences;
    private final List<ProjectMemberDto> members;
    private final List<PartDtoV1> ownerParts;
    private final List<PartDtoV1> remoteParts;
    private final List<OwnerAudioTrackDtoV1> ownerAudioTracks;
    private final List<RemoteAudioTrackDtoV1> remoteAudioTracks;
    private final List<AudioTrackPartDtoV1> ownerAudioTrackParts;
    private final List<AudioTrackPartDtoV1> remoteAudioTrackParts;
    private final List<AudioTakeDtoV6> audioTakes;
    /**
     * MIDI tracks and MIDI track parts use the version 3 classes, while MIDI takes use the version
     * 6 take type.
     */
    private final List<OwnerMidiTrackDtoV3> ownerMidiTracks;
    private final List<RemoteMidiTrackDtoV3> remoteMidiTracks;
    private final List<MidiTrackPartDtoV3> ownerMidiTrackParts;
    private final List<MidiTrackPartDtoV3> remoteMidiTrackParts;
    private final List<MidiTakeDtoV6> midiTakes;
    private final List<MixdownDtoV1> ownerMixdowns;
    private final List<MixdownDtoV1> remoteMixdowns;
}
