/*
 * Built item by item through the add...Status builder methods, with one list per entity kind plus
 * a single project info entry. The lists use the base track and track part types, so owner and
 * remote variants fit in the same list. Unlike the component containers, it also has lists for
 * arrangement steps and project members.
 */
package com.obletor.core.dto.project;

import com.obletor.core.dto.comment.CommentDto;

import java.util.List;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * The ids and versions of the shared entities of one member of a project.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class VersionStatusDto {

    private final String userId;
    private final ProjectInfoDto projectInfoStatus;
    /**
     * When built through the builder, each list is unmodifiable and empty rather than null if
     * nothing was added.
     */
    @Singular("addPartStatus")
    private final List<PartDto> partStatusList;
    @Singular("addAudioTrackStatus")
    private final List<AudioTrackDto> audioTrackStatusList;
    @Singular("addAudioTrackPartStatus")
    private final List<AudioTrackPartDto> audioTrackPartStatusList;
    @Singular("addAudioTakeStatus")
    private final List<AudioTakeDto> audioTakeStatusList;
    @Singular("addMidiTrackStatus")
    private final List<MidiTrackDto> midiTrackStatusList;
    @Singular("addMidiTrackPartStatus")
    private final List<MidiTrackPartDto> midiTrackPartStatusList;
    @Singular("addMidiTakeStatus")
    private final List<MidiTakeDto> midiTakeStatusList;
    @Singular("addArrangementStatus")
    private final List<ArrangementDto> arrangementStatusList;
    @Singular("addArrangementStepStatus")
    private final List<ArrangementStepDto> arrangementStepStatusList;
    @Singular("addCommentStatus")
    private final List<CommentDto> commentStatusList;
    @Singular("addProjectMemberStatus")
    private final List<ProjectMemberDto> projectMemberStatusList;
}
