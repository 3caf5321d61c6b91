/*
 * Holds every entity the local user owns in one project, with one list per kind, each filled
 * through its singular add method on the builder. accept walks the whole set for a
 * ProjectDtoVisitor: the container first, then parts, audio tracks, audio track parts, audio
 * takes, MIDI tracks, MIDI track parts, MIDI takes, arrangements and comments, each list in stored
 * order. Owner tracks reach the visitor's owner overloads, while owner track parts reach the
 * general track part overloads.
 */
package com.obletor.core.dto.project;

import com.obletor.core.dto.comment.CommentDto;

import java.util.List;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * The entities of a project that belong to the local user.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class OwnerComponentsDto {

    private final String projectId;
    private final String ownerId;
    @Singular("addPart")
    private final List<PartDto> parts;
    @Singular("addAudioTrack")
    private final List<OwnerAudioTrackDto> audioTracks;
    @Singular("addAudioTrackPart")
    private final List<OwnerAudioTrackPartDto> audioTrackParts;
    @Singular("addAudioTake")
    private final List<AudioTakeDto> audioTakes;
    @Singular("addMidiTrack")
    private final List<OwnerMidiTrackDto> midiTracks;
    @Singular("addMidiTrackPart")
    private final List<OwnerMidiTrackPartDto> midiTrackParts;
    @Singular("addMidiTake")
    private final List<MidiTakeDto> midiTakes;
    @Singular("addArrangement")
    private final List<ArrangementDto> arrangements;
    @Singular("addComment")
    private final List<CommentDto> comments;

    /**
     * Visits these components and then each of the entities they hold.
     */
    public void accept(ProjectDtoVisitor visitor) {
        visitor.visit(this);
        for (PartDto part : parts) {
            visitor.visit(part);
        }
        for (OwnerAudioTrackDto audioTrack : audioTracks) {
            visitor.visit(audioTrack);
        }
        for (OwnerAudioTrackPartDto audioTrackPart : audioTrackParts) {
            visitor.visit(audioTrackPart);
        }
        // Takes follow track parts, which follow tracks, matching the parent chain from take to
        // track part to track.
        for (AudioTakeDto audioTake : audioTakes) {
            visitor.visit(audioTake);
        }
        for (OwnerMidiTrackDto midiTrack : midiTracks) {
            visitor.visit(midiTrack);
        }
        for (OwnerMidiTrackPartDto midiTrackPart : midiTrackParts) {
            visitor.visit(midiTrackPart);
        }
        for (MidiTakeDto midiTake : midiTakes) {
            visitor.visit(midiTake);
        }
        for (ArrangementDto arrangement : arrangements) {
            visitor.visit(arrangement);
        }
        for (CommentDto comment : comments) {
            visitor.visit(comment);
        }
    }
}
