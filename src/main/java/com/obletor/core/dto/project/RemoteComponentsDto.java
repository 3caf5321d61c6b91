/*
 * Holds every entity one remote member owns in a project, with one list per kind; AudioProjectDto
 * keeps one such set per member id. accept visits the container and then each list in a fixed
 * order: parts, then audio, then MIDI, then arrangements and comments. Within audio and MIDI,
 * tracks come before their parts and parts before takes. Remote tracks reach the visitor's remote
 * overloads, while remote track parts and all takes share the general overloads that owner data
 * also uses.
 */
package com.obletor.core.dto.project;

import com.obletor.core.dto.comment.CommentDto;

import java.util.List;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * The entities of a project that belong to one remote member.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class RemoteComponentsDto {

    private final String projectId;
    private final String ownerId;
    /**
     * When built through the builder, each list is unmodifiable and empty rather than null if
     * nothing was added, so accept needs no null checks.
     */
    @Singular("addPart")
    private final List<PartDto> parts;
    @Singular("addAudioTrack")
    private final List<RemoteAudioTrackDto> audioTracks;
    @Singular("addAudioTrackPart")
    private final List<RemoteAudioTrackPartDto> audioTrackParts;
    @Singular("addAudioTake")
    private final List<AudioTakeDto> audioTakes;
    @Singular("addMidiTrack")
    private final List<RemoteMidiTrackDto> midiTracks;
    @Singular("addMidiTrackPart")
    private final List<RemoteMidiTrackPartDto> midiTrackParts;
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
        for (RemoteAudioTrackDto audioTrack : audioTracks) {
            visitor.visit(audioTrack);
        }
        for (RemoteAudioTrackPartDto audioTrackPart : audioTrackParts) {
            visitor.visit(audioTrackPart);
        }
        // Takes are visited after the track parts that are their parents, since TakeDto reports
        // trackPartId as its parent id.
        for (AudioTakeDto audioTake : audioTakes) {
            visitor.visit(audioTake);
        }
        for (RemoteMidiTrackDto midiTrack : midiTracks) {
            visitor.visit(midiTrack);
        }
        for (RemoteMidiTrackPartDto midiTrackPart : midiTrackParts) {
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
