/*
 * Holds a whole version 4 project as flat lists, with an owner list and a remote list for each
 * entity kind except takes. Takes sit in one list per media type. Every list is @Singular, so the
 * builder offers the add methods named in the annotations, a list left untouched builds as empty
 * rather than null, and elements keep the order in which they were added.
 */
package com.obletor.core.dto.compat.version4;

import com.obletor.core.dto.compat.version1.MixdownDtoV1;
import com.obletor.core.dto.compat.version1.OwnerAudioTrackDtoV1;
import com.obletor.core.dto.compat.version1.PartDtoV1;
import com.obletor.core.dto.compat.version1.RemoteAudioTrackDtoV1;
import com.obletor.core.dto.compat.version3.OwnerMidiTrackDtoV3;
import com.obletor.core.dto.compat.version3.RemoteMidiTrackDtoV3;
import com.obletor.core.dto.compat.version5.AudioTrackPartDtoV5;
import com.obletor.core.dto.compat.version5.MidiTrackPartDtoV5;
import com.obletor.core.dto.compat.version6.AudioTakeDtoV6;
import com.obletor.core.dto.compat.version6.MidiTakeDtoV6;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectPreferencesDto;

import java.util.List;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * A project in data format version 4 (track parts name their current take by id).
 */
@Getter
@SuperBuilder(toBuilder = true)
public class AudioProjectDtoV4 {

    private final ProjectInfoDto projectInfo;
    private final ProjectPreferencesDto projectPreferences;
    @Singular("addMember")
    private final List<ProjectMemberDto> members;
    /**
     * Owner and remote parts share the PartDtoV1 type, so only the list an element is added to
     * separates them.
     */
    @Singular("addOwnerPart")
    private final List<PartDtoV1> ownerParts;
    @Singular("addRemotePart")
    private final List<PartDtoV1> remoteParts;
    @Singular("addOwnerAudioTrack")
    private final List<OwnerAudioTrackDtoV1> ownerAudioTracks;
    @Singular("addRemoteAudioTrack")
    private final List<RemoteAudioTrackDtoV1> remoteAudioTracks;
    /**
     * Track parts reuse the version 5 type and takes the version 6 type; audioTakes and midiTakes
     * each hold owner and remote takes in a single list.
     */
    @Singular("addOwnerAudioTrackPart")
    private final List<AudioTrackPartDtoV5> ownerAudioTrackParts;
    @Singular("addRemoteAudioTrackPart")
    private final List<AudioTrackPartDtoV5> remoteAudioTrackParts;
    @Singular("addAudioTake")
    private final List<AudioTakeDtoV6> audioTakes;
    /**
     * MIDI tracks keep their version 3 types, while audio tracks and mixdowns stay at version 1.
     */
    @Singular("addOwnerMidiTrack")
    private final List<OwnerMidiTrackDtoV3> ownerMidiTracks;
    @Singular("addRemoteMidiTrack")
    private final List<RemoteMidiTrackDtoV3> remoteMidiTracks;
    @Singular("addOwnerMidiTrackPart")
    private final List<MidiTrackPartDtoV5> ownerMidiTrackParts;
    @Singular("addRemoteMidiTrackPart")
    private final List<MidiTrackPartDtoV5> remoteMidiTrackParts;
    @Singular("addMidiTake")
    private final List<MidiTakeDtoV6> midiTakes;
    @Singular("addOwnerMixdown")
    private final List<MixdownDtoV1> ownerMixdowns;
    @Singular("addRemoteMixdown")
    private final List<MixdownDtoV1> remoteMixdowns;
}
