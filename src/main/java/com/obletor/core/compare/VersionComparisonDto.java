/*
 * Carries two user ids, one list diff per project entity type and an optional project info
 * difference, and is built through Lombok's SuperBuilder. Project info is held as a nullable field
 * but read through an Optional getter. The builder's Optional setter turns an empty Optional into
 * null, so absence is null inside the object and an empty Optional outside it.
 */
package com.obletor.core.compare;

import com.obletor.core.dto.comment.CommentDto;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.ArrangementStepDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTrackDto;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTrackDto;
import com.obletor.core.dto.project.MidiTrackPartDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;

import java.util.Optional;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * The differences between the entity versions of a local and a remote member.
 */
@Getter
@SuperBuilder
public class VersionComparisonDto {

    /**
     * User ids of the local and the remote member whose entity versions were compared.
     */
    private final String localUserId;
    private final String remoteUserId;
    private final ListDiffDto<PartDto> partDifferences;
    private final ListDiffDto<AudioTrackDto> audioTrackDifferences;
    private final ListDiffDto<AudioTrackPartDto> audioTrackPartDifferences;
    private final ListDiffDto<AudioTakeDto> audioTakeDifferences;
    private final ListDiffDto<MidiTrackDto> midiTrackDifferences;
    private final ListDiffDto<MidiTrackPartDto> midiTrackPartDifferences;
    private final ListDiffDto<MidiTakeDto> midiTakeDifferences;
    private final ListDiffDto<ArrangementDto> arrangementDifferences;
    private final ListDiffDto<ArrangementStepDto> arrangementStepDifferences;
    private final ListDiffDto<CommentDto> commentDifferences;
    private final ListDiffDto<ProjectMemberDto> projectMemberDifferences;
    // held as a plain field (null when unchanged) so that it can be sent as JSON
    private final ProjectInfoDto projectInfoDifferences;

    /**
     * Returns an empty Optional when the field is null, which means the project info did not
     * change.
     */
    public Optional<ProjectInfoDto> getProjectInfoDifferences() {
        return Optional.ofNullable(projectInfoDifferences);
    }

    public abstract static class VersionComparisonDtoBuilder<C extends VersionComparisonDto, B extends VersionComparisonDtoBuilder<C, B>> {

        /**
         * An empty Optional stores null; passing null itself throws NullPointerException, because
         * orElse is called on it.
         */
        public B projectInfoDifferences(Optional<ProjectInfoDto> projectInfoDifferences) {
            this.projectInfoDifferences = projectInfoDifferences.orElse(null);
            return self();
        }
    }
}
