/*
 * Callbacks for walking project DTOs, with one overload per kind. Callers such as the components'
 * accept methods pick the overload by each item's static type. Owner and remote tracks therefore
 * reach separate methods, while track parts, takes, parts, arrangements and comments from both
 * sides share one each.
 */
package com.obletor.core.dto.project;

import com.obletor.core.dto.comment.CommentDto;

public interface ProjectDtoVisitor {

    void visit(AudioProjectDto audioProjectDto);

    void visit(ProjectPreferencesDto projectPreferencesDto);

    void visit(ProjectInfoDto projectInfoDto);

    void visit(OwnerComponentsDto ownerComponentsDto);

    void visit(RemoteComponentsDto remoteComponentsDto);

    void visit(PartDto partDto);

    void visit(OwnerAudioTrackDto ownerAudioTrackDto);

    void visit(RemoteAudioTrackDto remoteAudioTrackDto);

    void visit(AudioTrackPartDto audioTrackPartDto);

    void visit(AudioTakeDto audioTakeDto);

    void visit(OwnerMidiTrackDto ownerMidiTrackDto);

    void visit(RemoteMidiTrackDto remoteMidiTrackDto);

    void visit(MidiTrackPartDto midiTrackPartDto);

    void visit(MidiTakeDto midiTakeDto);

    void visit(ArrangementDto arrangementDto);

    void visit(ProjectMemberDto projectMemberDto);

    void visit(CommentDto commentDto);
}
