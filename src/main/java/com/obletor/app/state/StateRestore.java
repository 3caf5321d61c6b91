/*
 * Writes DTO values back onto existing domain objects, the reverse of StateCapture. Every apply
 * overload mutates the object it is given and, where it has a return type, returns that same
 * object so the result can be assigned or chained. As in capture, helpers are layered:
 * applyEntityValues sets name, timestamp, version and archived flag, applyProjectEntityValues adds
 * owner and project ids, and take and track-part helpers call it before their own fields. Which
 * overload runs is decided by the compile-time types of the arguments.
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
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.model.take.MidiTake;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.musician.Musician;
import com.obletor.core.dto.comment.CommentDto;
import com.obletor.core.dto.musician.MusicianDto;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.ArrangementStepDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.dto.project.EntityDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTrackPartDto;
import com.obletor.core.dto.project.OwnerAudioTrackPartDto;
import com.obletor.core.dto.project.OwnerMidiTrackPartDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.ProjectEntityDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.TakeDto;
import com.obletor.core.dto.project.TrackDto;
import com.obletor.core.dto.project.TrackPartDto;

/**
 * Restores the state of entities/objects from a DTO.
 */
public class StateRestore {

    /**
     * Because overloads are resolved from static types, a call whose arguments are typed only as
     * ProjectEntityDto and ProjectEntity lands here and copies only the shared fields, even when
     * the runtime objects are takes or parts.
     */
    ProjectEntity apply(final ProjectEntityDto dto, final ProjectEntity entity) {
        applyProjectEntityValues(dto, entity);
        return entity;
    }

    /**
     * Base-field fallback: only name, timestamp, version and archived flag are copied.
     */
    Entity apply(final EntityDto dto, final Entity entity) {
        applyEntityValues(dto, entity);
        return entity;
    }

    /**
     * Owner and remote audio takes share applyAudioTakeValues; separate overloads let a caller get
     * back the precise take type.
     */
    public OwnerAudioTake apply(final AudioTakeDto dto, final OwnerAudioTake take) {
        applyProjectEntityValues(dto, take);
        applyAudioTakeValues(dto, take);
        return take;
    }

    public RemoteAudioTake apply(final AudioTakeDto dto, final RemoteAudioTake take) {
        applyProjectEntityValues(dto, take);
        applyAudioTakeValues(dto, take);
        return take;
    }

    public OwnerMidiTake apply(final MidiTakeDto dto, final OwnerMidiTake take) {
        applyProjectEntityValues(dto, take);
        applyMidiTakeValues(dto, take);
        return take;
    }

    /**
     * Sets the same fields as applyMidiTakeValues, with the format steps written inline.
     */
    public RemoteMidiTake apply(final MidiTakeDto dto, final RemoteMidiTake take) {
        applyProjectEntityValues(dto, take);
        applyTakeValues(dto, take);
        take.setOriginalFormat(dto.getOriginalFormat());
        take.setCurrentFormat(dto.getCurrentFormat());
        return take;
    }

    /**
     * Generic so the caller gets back the same Part subtype it passed in, with no cast.
     */
    public <T extends Part> T apply(final PartDto dto, final T part) {
        applyProjectEntityValues(dto, part);
        part.setTiming(dto.getTiming());
        part.setPosition(dto.getPosition());
        return part;
    }

    /**
     * Owner track parts also restore their capture count after the common track-part values; the
     * remote overloads below stop at the common values.
     */
    public OwnerAudioTrackPart apply(final OwnerAudioTrackPartDto dto, final OwnerAudioTrackPart ownerAudioTrackPart) {
        applyTrackPartValues(dto, ownerAudioTrackPart);

        ownerAudioTrackPart.setCaptureCount(dto.getCaptureCount());
        return ownerAudioTrackPart;
    }

    public OwnerMidiTrackPart apply(final OwnerMidiTrackPartDto dto, final OwnerMidiTrackPart ownerMidiTrackPart) {
        applyTrackPartValues(dto, ownerMidiTrackPart);

        ownerMidiTrackPart.setCaptureCount(dto.getCaptureCount());
        return ownerMidiTrackPart;
    }

    public RemoteAudioTrackPart apply(final AudioTrackPartDto dto, final RemoteAudioTrackPart remoteTrackPart) {
        applyTrackPartValues(dto, remoteTrackPart);
        return remoteTrackPart;
    }

    public RemoteMidiTrackPart apply(final MidiTrackPartDto dto, final RemoteMidiTrackPart remoteTrackPart) {
        applyTrackPartValues(dto, remoteTrackPart);
        return remoteTrackPart;
    }

    /**
     * Uses applyEntityValues rather than applyProjectEntityValues, so of the project-entity fields
     * only ownerId is taken from the DTO and the target's projectId stays unchanged.
     */
    public ProjectInfo apply(final ProjectInfoDto dto, final ProjectInfo projectInfo) {
        applyEntityValues(dto, projectInfo);
        projectInfo.setOwnerId(dto.getOwnerId());
        projectInfo.setDataFormatVersion(dto.getDataFormatVersion());
        projectInfo.setSaveTimestamp(dto.getSaveTimestamp());
        projectInfo.setSaveVersion(dto.getSaveVersion());
        projectInfo.setOpenTimestamp(dto.getOpenTimestamp());
        return projectInfo;
    }

    /**
     * Returns nothing, unlike the take and part overloads; the musician is changed in place.
     */
    public void apply(final MusicianDto dto, final Musician musician) {
        applyMusicianValues(dto, musician);
    }

    public void apply(final ProjectMemberDto dto, final ProjectMember projectMember) {
        applyProjectEntityValues(dto, projectMember);
        projectMember.setStatus(dto.getStatus());
        projectMember.setUsername(dto.getUsername());
    }

    /**
     * Only the step id list is restored; steps need their own apply(ArrangementStepDto,
     * ArrangementStep) calls.
     */
    public void apply(final ArrangementDto dto, final Arrangement<?> arrangement) {
        applyProjectEntityValues(dto, arrangement);
        arrangement.setStepIdList(dto.getStepIdList());
    }

    public void apply(final ArrangementStepDto dto, final ArrangementStep arrangementStep) {
        applyProjectEntityValues(dto, arrangementStep);
        arrangementStep.setReps(dto.getReps());
        arrangementStep.setPartId(dto.getPartId());
        arrangementStep.setArrangementId(dto.getArrangementId());
    }

    /**
     * Target id and type are written as plain values; the commented object itself is not looked
     * up.
     */
    public void apply(final CommentDto dto, final ProjectComment ownerComment) {
        applyProjectEntityValues(dto, ownerComment);
        ownerComment.setTargetId(dto.getTargetId());
        ownerComment.setTargetType(dto.getTargetType());
        ownerComment.setText(dto.getText());
    }

    /**
     * Common take fields first, then original and current format.
     */
    private void applyAudioTakeValues(final AudioTakeDto dto, final AudioTake take) {
        applyTakeValues(dto, take);
        take.setOriginalFormat(dto.getOriginalFormat());
        take.setCurrentFormat(dto.getCurrentFormat());
    }

    private void applyMidiTakeValues(final MidiTakeDto dto, final MidiTake take) {
        applyTakeValues(dto, take);
        take.setOriginalFormat(dto.getOriginalFormat());
        take.setCurrentFormat(dto.getCurrentFormat());
    }

    /**
     * Most project-level overloads pass through here, directly or via applyTrackPartValues and
     * applyTrackValues; apply(ProjectInfoDto, ProjectInfo) does not.
     */
    private void applyProjectEntityValues(final ProjectEntityDto dto, final ProjectEntity entity) {
        applyEntityValues(dto, entity);
        entity.setOwnerId(dto.getOwnerId());
        entity.setProjectId(dto.getProjectId());
    }

    /**
     * The id is not copied, so the target keeps its own id; matching a DTO to the right target is
     * up to the caller.
     */
    private void applyEntityValues(final EntityDto dto, final Entity entity) {
        entity.setName(dto.getName());
        entity.setTimestamp(dto.getTimestamp());
        entity.setVersion(dto.getVersion());
        entity.setArchived(dto.isArchived());
    }

    /**
     * Level and position are restored after the project-entity fields.
     */
    protected void applyTrackValues(final TrackDto dto, final Track<?, ?> track) {
        applyProjectEntityValues(dto, track);
        track.setLevel(dto.getLevel());
        track.setPosition(dto.getPosition());
    }

    /**
     * The take id list is set before the current take, and the current take is given by id,
     * mirroring StateCapture, which reduces the current take to its id or null.
     */
    protected void applyTrackPartValues(final TrackPartDto dto, final TrackPart<? extends Take> trackPart) {
        applyProjectEntityValues(dto, trackPart);
        trackPart.setTrackId(dto.getTrackId());
        trackPart.setPartId(dto.getPartId());
        trackPart.setTakeIdList(dto.getTakes());
        trackPart.setCurrentTake(dto.getCurrentTakeId());
    }

    /**
     * Sets track id, track part id and the shared flag; the callers add the format fields.
     */
    private void applyTakeValues(final TakeDto dto, final Take take) {
        take.setTrackId(dto.getTrackId());
        take.setTrackPartId(dto.getTrackPartId());
        take.setShared(dto.isShared());
    }

    /**
     * Reads ipAddress and ipPort back into host and port, the reverse of
     * StateCapture.captureMusicianValues, and also sets the email.
     */
    private void applyMusicianValues(final MusicianDto dto, final Musician musician) {
        applyEntityValues(dto, musician);
        musician.setHost(dto.getIpAddress());
        musician.setPort(dto.getIpPort());
        musician.setEmail(dto.getEmail());
    }
}
