/*
 * Copies the state of domain model objects into DTOs by filling their builders. Each public
 * capture overload makes a fresh builder, fills it through protected helpers and builds it. The
 * helpers are layered: captureEntityValues fills id, name, version, timestamp and the archived
 * flag, captureProjectEntityValues adds owner and project ids, and type-specific helpers call one
 * of these before adding their own fields. Arrangements are captured with a nested DTO for each of
 * their steps.
 */
package com.obletor.app.state;

import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.ArrangementStep;
import com.obletor.app.model.comment.ProjectComment;
import com.obletor.app.model.entity.Entity;
import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.model.project.ProjectPreferences;
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.model.take.MidiTake;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.musician.Musician;
import com.obletor.core.dto.comment.CommentDto;
import com.obletor.core.dto.musician.MusicianDto;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.ArrangementStepDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.EntityDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.ProjectEntityDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectPreferencesDto;
import com.obletor.core.dto.project.TakeDto;
import com.obletor.core.dto.project.TrackDto;
import com.obletor.core.dto.project.TrackPartDto;

import java.util.Iterator;

/**
 * Captures the state of an entity/object and creates a DTO from it.
 */
public class StateCapture {

    /**
     * Fills the shared project-entity fields first, then timing and position, which
     * StateRestore.apply(PartDto, T) writes back.
     */
    public PartDto capture(final Part part) {
        final PartDto.PartDtoBuilder<?, ?> builder = PartDto.builder();

        captureProjectEntityValues(part, builder);
        builder.timing(part.getTiming())
                .position(part.getPosition());

        return builder.build();
    }

    /**
     * The step DTOs are produced inside captureArrangementValues, so the result holds both the
     * step id list and a full DTO for each step.
     */
    public ArrangementDto capture(final Arrangement<?> arrangement) {
        final ArrangementDto.ArrangementDtoBuilder<?, ?> builder = ArrangementDto.builder();
        captureArrangementValues(arrangement, builder);
        return builder.build();
    }

    /**
     * Target id and type are copied as plain values, so the DTO refers to the commented object
     * only by id and type and does not capture that object.
     */
    public CommentDto capture(final ProjectComment ownerComment) {
        final CommentDto.CommentDtoBuilder<?, ?> builder = CommentDto.builder();
        captureProjectEntityValues(ownerComment, builder);

        builder.text(ownerComment.getText());
        builder.targetId(ownerComment.getTargetId());
        builder.targetType(ownerComment.getTargetType());

        return builder.build();
    }

    public ArrangementStepDto capture(final ArrangementStep arrangementStep) {
        final ArrangementStepDto.ArrangementStepDtoBuilder<?, ?> builder = ArrangementStepDto.builder();
        captureArrangementStepValues(arrangementStep, builder);
        return builder.build();
    }

    public ProjectMemberDto capture(final ProjectMember member) {
        final ProjectMemberDto.ProjectMemberDtoBuilder<?, ?> builder = ProjectMemberDto.builder();
        captureMemberValues(member, builder);
        return builder.build();
    }


    /**
     * Accepts the builder of any DTO derived from ProjectEntityDto, so every project-level capture
     * sets ownerId and projectId in one place; it first delegates to captureEntityValues for the
     * base fields.
     */
    protected void captureProjectEntityValues(ProjectEntity entity, ProjectEntityDto.ProjectEntityDtoBuilder<?, ?> builder) {
        captureEntityValues(entity, builder);
        builder.ownerId(entity.getOwnerId())
                .projectId(entity.getProjectId());
    }

    /**
     * Base layer for all entity captures. Unlike StateRestore.applyEntityValues, which leaves the
     * id alone, this writes the id into the DTO.
     */
    protected void captureEntityValues(Entity entity, EntityDto.EntityDtoBuilder<?, ?> builder) {
        builder.id(entity.getId())
                .name(entity.getName())
                .version(entity.getVersion())
                .timestamp(entity.getTimestamp())
                .archived(entity.isArchived());
    }

    /**
     * Outputs, level and position are added after the project-entity fields;
     * StateRestore.applyTrackValues writes back level and position.
     */
    protected void captureTrackValues(final Track<?, ?> track, final TrackDto.TrackDtoBuilder<?, ?> builder) {
        captureProjectEntityValues(track, builder);
        builder.outputs(track.getOutputs())
                .level(track.getLevel())
                .position(track.getPosition());
    }

    /**
     * The current take is optional: with no current take currentTakeId stays null, otherwise it is
     * that take's id, so the DTO refers to the take by id rather than embedding it. Takes are
     * likewise carried as the id list from getTrackPartTakeIdList. Only the part id, track id,
     * take id list and current take id are set here.
     */
    protected void captureTrackPartValues(final TrackPart<? extends Take> trackPart, final TrackPartDto.TrackPartDtoBuilder<?, ?> builder) {
        String currentTakeId = null;
        final Take currentTake = trackPart.getCurrentTake();
        if (currentTake != null) {
            currentTakeId = currentTake.getId();
        }
        builder.partId(trackPart.getPartId())
                .trackId(trackPart.getTrackId())
                .takes(trackPart.getTrackPartTakeIdList())
                .currentTakeId(currentTakeId);
    }

    /**
     * Adds the data-format version, the save timestamp and save version, and the open timestamp to
     * the project-entity fields.
     */
    protected void captureValues(final ProjectInfo projectInfo, final ProjectInfoDto.ProjectInfoDtoBuilder<?,?> builder) {
        captureProjectEntityValues(projectInfo, builder);

        builder.dataFormatVersion(projectInfo.getDataFormatVersion())
                .saveTimestamp(projectInfo.getSaveTimestamp())
                .saveVersion(projectInfo.getSaveVersion())
                .openTimestamp(projectInfo.getOpenTimestamp())
        ;
    }

    /**
     * Audio and MIDI takes follow the same order: project-entity fields, then the common take
     * fields from captureTakeValues, then current and original format.
     */
    protected void captureValues(final AudioTake take, final AudioTakeDto.AudioTakeDtoBuilder<?, ?> builder) {
        captureProjectEntityValues(take, builder);
        captureTakeValues(take, builder);

        builder.currentFormat(take.getCurrentFormat())
                .originalFormat(take.getOriginalFormat());
    }

    /**
     * Same steps as the audio overload; only the DTO and take types differ.
     */
    protected void captureValues(final MidiTake take, final MidiTakeDto.MidiTakeDtoBuilder<?, ?> builder) {
        captureProjectEntityValues(take, builder);
        captureTakeValues(take, builder);

        builder.currentFormat(take.getCurrentFormat())
                .originalFormat(take.getOriginalFormat());
    }

    /**
     * Shared by both take overloads; it sets only take fields, so each caller must add the entity
     * fields itself.
     */
    private void captureTakeValues(final Take take, final TakeDto.TakeDtoBuilder<?, ?> builder) {
        builder.trackId(take.getTrackId())
                .trackPartId(take.getTrackPartId())
                .numberOfChannels(take.getNumberOfChannels())
                .shared(take.isShared());
    }

    /**
     * Builds on the base entity fields only, not the project-entity ones. The musician's host goes
     * into ipAddress and its port into ipPort, the names StateRestore.applyMusicianValues reads
     * back.
     */
    protected void captureMusicianValues(final Musician musician, final MusicianDto.MusicianDtoBuilder<?, ?> builder) {
        captureEntityValues(musician, builder);
        builder.ipAddress(musician.getHost())
                .ipPort(musician.getPort())
                .connected(musician.isConnected());
    }

    /**
     * Each element from getSteps is cast to ArrangementStep because the arrangement's type
     * parameter is a wildcard; an element of another type would throw ClassCastException. Steps
     * are added in iteration order, each as its own DTO built by capture(ArrangementStep),
     * alongside the step id list taken as is.
     */
    protected void captureArrangementValues(final Arrangement<?> arrangement, final ArrangementDto.ArrangementDtoBuilder<?, ?> builder) {
        captureProjectEntityValues(arrangement, builder);
        builder.stepIdList(arrangement.getStepIdList());

        for (final Iterator<?> iterator = arrangement.getSteps().iterator(); iterator.hasNext();) {
            final ArrangementStep arrangementStep = (ArrangementStep) iterator.next();
            builder.addStep(capture(arrangementStep));
        }
    }

    /**
     * reps, partId and arrangementId link the step to its part and its arrangement by id only.
     */
    protected void captureArrangementStepValues(final ArrangementStep arrangementStep, final ArrangementStepDto.ArrangementStepDtoBuilder<?, ?> builder) {
        captureProjectEntityValues(arrangementStep, builder);
        builder.reps(arrangementStep.getReps())
                .partId(arrangementStep.getPartId())
                .arrangementId(arrangementStep.getArrangementId());
    }

    /**
     * Adds membership status and username on top of the project-entity fields.
     */
    protected void captureMemberValues(final ProjectMember member, final ProjectMemberDto.ProjectMemberDtoBuilder<?, ?> builder) {
        captureProjectEntityValues(member, builder);
        builder.status(member.getStatus())
                .username(member.getUsername());
    }

    /**
     * Only preference fields are set, with no entity fields; the preferences' timing is stored
     * under defaultTiming.
     */
    protected void captureValues(final ProjectPreferences projectPreferences, final ProjectPreferencesDto.ProjectPreferencesDtoBuilder<?, ?> builder) {
        builder.currentPartId(projectPreferences.getCurrentPartId())
                .clickToneEnabled(projectPreferences.getClickToneEnabled())
                .defaultTiming(projectPreferences.getTiming())
        ;
    }
}
