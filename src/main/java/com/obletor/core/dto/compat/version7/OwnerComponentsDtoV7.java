/*
 * Groups the owner's entities for AudioProjectDtoV7. Compared with OwnerComponentsDtoV5, track
 * parts and takes move to the current project types and a comments list is added, while parts,
 * tracks and arrangements keep the same types. Every list is @Singular, so an untouched list
 * builds as empty and elements keep the order in which they were added.
 */
package com.obletor.core.dto.compat.version7;

import com.obletor.core.dto.comment.CommentDto;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTrackPartDto;
import com.obletor.core.dto.project.OwnerAudioTrackDto;
import com.obletor.core.dto.project.OwnerMidiTrackDto;
import com.obletor.core.dto.project.PartDto;

import java.util.List;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class OwnerComponentsDtoV7 {

    @Singular("addPart")
    private final List<PartDto> parts;
    @Singular("addAudioTrack")
    private final List<OwnerAudioTrackDto> audioTracks;
    @Singular("addAudioTrackPart")
    private final List<AudioTrackPartDto> audioTrackParts;
    @Singular("addAudioTake")
    private final List<AudioTakeDto> audioTakes;
    @Singular("addMidiTrack")
    private final List<OwnerMidiTrackDto> midiTracks;
    @Singular("addMidiTrackPart")
    private final List<MidiTrackPartDto> midiTrackParts;
    @Singular("addMidiTake")
    private final List<MidiTakeDto> midiTakes;
    @Singular("addArrangement")
    private final List<ArrangementDto> arrangements;
    /**
     * Comments are kept per component group, so the owner and each remote member hold their own
     * list.
     */
    @Singular("addComment")
    private final List<CommentDto> comments;
}
