/*
 * Groups the owner's entities for AudioProjectDtoV5 and AudioProjectDtoV6, which hold it in their
 * owner field. Parts, tracks and arrangements use the current project types, while track parts
 * stay at version 5 and takes at version 6. Every list is @Singular: the add methods are the ones
 * named in the annotations, and an untouched list builds as empty.
 */
package com.obletor.core.dto.compat.version5;

import com.obletor.core.dto.compat.version6.AudioTakeDtoV6;
import com.obletor.core.dto.compat.version6.MidiTakeDtoV6;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.OwnerAudioTrackDto;
import com.obletor.core.dto.project.OwnerMidiTrackDto;
import com.obletor.core.dto.project.PartDto;

import java.util.List;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class OwnerComponentsDtoV5 {

    @Singular("addPart")
    private final List<PartDto> parts;
    @Singular("addAudioTrack")
    private final List<OwnerAudioTrackDto> audioTracks;
    /**
     * Takes point back through trackPartId, so each take's trackPartId is expected to match a part
     * in this list.
     */
    @Singular("addAudioTrackPart")
    private final List<AudioTrackPartDtoV5> audioTrackParts;
    @Singular("addAudioTake")
    private final List<AudioTakeDtoV6> audioTakes;
    @Singular("addMidiTrack")
    private final List<OwnerMidiTrackDto> midiTracks;
    @Singular("addMidiTrackPart")
    private final List<MidiTrackPartDtoV5> midiTrackParts;
    @Singular("addMidiTake")
    private final List<MidiTakeDtoV6> midiTakes;
    @Singular("addArrangement")
    private final List<ArrangementDto> arrangements;
}
