/*
 * Collects a snapshot of a project's entity versions into one VersionStatusDto labelled with a
 * user id. A caller walks the project model with this visitor, and each visit method turns the
 * visited entity into a status DTO and adds it to the single versionBuilder the instance holds;
 * Owner and Remote variants of each kind go through the same helper. Tracks, track parts, parts
 * and shared takes get their DTOs built here from the entity's common fields via
 * setProjectEntityStatus. Project info, arrangements, arrangement steps, comments and members are
 * turned into DTOs by the one ShareStateCapture held for the visitor's lifetime. buildStatus
 * belongs after the walk, since only statuses added before it appear in the result.
 */
package com.obletor.app.sync;

import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.OwnerArrangementStep;
import com.obletor.app.model.arrangement.RemoteArrangement;
import com.obletor.app.model.arrangement.RemoteArrangementStep;
import com.obletor.app.model.comment.OwnerComment;
import com.obletor.app.model.comment.RemoteComment;
import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.project.AbstractProjectVisitor;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.model.track.trackpart.AudioTrackPart;
import com.obletor.app.model.track.trackpart.MidiTrackPart;
import com.obletor.app.state.ShareStateCapture;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTrackDto;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTrackDto;
import com.obletor.core.dto.project.MidiTrackPartDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.ProjectEntityDto;
import com.obletor.core.dto.project.VersionStatusDto;

/**
 * One instance keeps accumulating across all its visits, so each snapshot needs a fresh visitor;
 * otherwise statuses from an earlier walk stay in the builder and are carried into the next
 * result.
 */
public class VersionStatusVisitor extends AbstractProjectVisitor {

    private final String ownerId;

    /**
     * Builder for the whole result; every visit method adds to it and buildStatus reads it, so it
     * is the state all visits share.
     */
    private final VersionStatusDto.VersionStatusDtoBuilder<?, ?> versionBuilder;

    /**
     * A single capture helper, created once per visitor and used for project info, arrangements,
     * arrangement steps, comments and members.
     */
    private final ShareStateCapture share;

    public VersionStatusVisitor(String ownerId) {
        share = new ShareStateCapture();

        this.ownerId = ownerId;
        versionBuilder = VersionStatusDto.builder();
        // The user id is set on the version once here, so the result carries the constructor's
        // ownerId whatever owner id each visited entity reports.
        versionBuilder.userId(ownerId);
    }

    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public void visit(OwnerAudioTrack track) {
        createTrackStatus(track);
    }

    @Override
    public void visit(RemoteAudioTrack track) {
        createTrackStatus(track);
    }

    @Override
    public void visit(OwnerMidiTrack track) {
        createTrackStatus(track);
    }

    @Override
    public void visit(RemoteMidiTrack track) {
        createTrackStatus(track);
    }

    @Override
    public void visit(OwnerAudioTrackPart trackPart) {
        createTrackPartStatus(trackPart);
    }

    @Override
    public void visit(RemoteAudioTrackPart trackPart) {
        createTrackPartStatus(trackPart);
    }

    @Override
    public void visit(OwnerMidiTrackPart trackPart) {
        createTrackPartStatus(trackPart);
    }

    @Override
    public void visit(RemoteMidiTrackPart trackPart) {
        createTrackPartStatus(trackPart);
    }

    @Override
    public void visit(OwnerAudioTake take) {
        // Unshared audio takes are skipped entirely: no DTO is built and nothing is added to the
        // version.
        if (take.isShared()) {
            // We only capture shared takes.
            final AudioTakeDto.AudioTakeDtoBuilder<?, ?> takeStatusBuilder = AudioTakeDto.builder();

            setProjectEntityStatus(take, takeStatusBuilder);

            // A take status also records its track and track part ids, which the common fields set
            // above do not cover.
            takeStatusBuilder.trackId(take.getTrackId());
            takeStatusBuilder.trackPartId(take.getTrackPartId());

            // Inside this branch isShared() has already returned true, so the recorded flag is
            // always true; an unshared take never reaches here and never appears with false.
            takeStatusBuilder.shared(take.isShared());

            final AudioTakeDto takeStatus = takeStatusBuilder.build();

            versionBuilder.addAudioTakeStatus(takeStatus);
        }
    }

    @Override
    public void visit(RemoteAudioTake take) {
        // Handled exactly like the owner audio take: the same filter, the same AudioTakeDto fields
        // and the same addAudioTakeStatus call.
        if (take.isShared()) {
            // We only capture shared takes.
            final AudioTakeDto.AudioTakeDtoBuilder<?, ?> takeStatusBuilder = AudioTakeDto.builder();

            setProjectEntityStatus(take, takeStatusBuilder);

            takeStatusBuilder.trackId(take.getTrackId());
            takeStatusBuilder.trackPartId(take.getTrackPartId());

            takeStatusBuilder.shared(take.isShared());

            final AudioTakeDto takeStatus = takeStatusBuilder.build();

            versionBuilder.addAudioTakeStatus(takeStatus);
        }
    }

    @Override
    public void visit(OwnerMidiTake take) {
        // Mirrors the audio take branch but builds a MidiTakeDto and adds it with
        // addMidiTakeStatus; unshared MIDI takes are likewise left out.
        if (take.isShared()) {
            // We only capture shared takes.
            final MidiTakeDto.MidiTakeDtoBuilder<?, ?> takeStatusBuilder = MidiTakeDto.builder();

            setProjectEntityStatus(take, takeStatusBuilder);

            takeStatusBuilder.trackId(take.getTrackId());
            takeStatusBuilder.trackPartId(take.getTrackPartId());

            takeStatusBuilder.shared(take.isShared());

            final MidiTakeDto takeStatus = takeStatusBuilder.build();

            versionBuilder.addMidiTakeStatus(takeStatus);
        }
    }

    @Override
    public void visit(RemoteMidiTake take) {
        // Same filter and fields as the owner MIDI take, so owner and remote MIDI takes produce
        // identical kinds of status.
        if (take.isShared()) {
            // We only capture shared takes.
            final MidiTakeDto.MidiTakeDtoBuilder<?, ?> takeStatusBuilder = MidiTakeDto.builder();

            setProjectEntityStatus(take, takeStatusBuilder);

            takeStatusBuilder.trackId(take.getTrackId());
            takeStatusBuilder.trackPartId(take.getTrackPartId());

            takeStatusBuilder.shared(take.isShared());

            final MidiTakeDto takeStatus = takeStatusBuilder.build();

            versionBuilder.addMidiTakeStatus(takeStatus);
        }
    }

    @Override
    public void visit(OwnerPart part) {
        // Owner and remote parts share one path, so their status entries carry the same fields.
        visitPart(part);
    }

    @Override
    public void visit(RemotePart part) {
        visitPart(part);
    }

    @Override
    public void visit(ProjectInfo projectInfo) {
        // Unlike the other visits, project info is set through projectInfoStatus rather than
        // through an add method.
        versionBuilder.projectInfoStatus(share.capture(projectInfo));
    }

    @Override
    public void visit(OwnerArrangement ownerArrangement) {
        versionBuilder.addArrangementStatus(share.capture(ownerArrangement));
    }

    @Override
    public void visit(RemoteArrangement remoteArrangement) {
        versionBuilder.addArrangementStatus(share.capture(remoteArrangement));
    }

    @Override
    public void visit(OwnerArrangementStep arrangementStep) {
        versionBuilder.addArrangementStepStatus(share.capture(arrangementStep));
    }

    @Override
    public void visit(RemoteArrangementStep arrangementStep) {
        versionBuilder.addArrangementStepStatus(share.capture(arrangementStep));
    }

    @Override
    public void visit(OwnerComment comment) {
        versionBuilder.addCommentStatus(share.capture(comment));
    }

    @Override
    public void visit(RemoteComment comment) {
        versionBuilder.addCommentStatus(share.capture(comment));
    }

    public VersionStatusDto buildStatus() {
        // Builds from whatever has been added so far; calling it before the walk finishes gives a
        // partial status. The builder is not reset, so any later visits still add to it.
        return versionBuilder.build();
    }

    @Override
    public void visit(ProjectMember projectMember) {
        versionBuilder.addProjectMemberStatus(share.capture(projectMember));
    }

    /**
     * Parts carry only the common entity fields, with no track id, unlike track parts and takes.
     */
    private void visitPart(Part part) {
        final PartDto.PartDtoBuilder<?, ?> partBuilder = PartDto.builder();
        setProjectEntityStatus(part, partBuilder);

        versionBuilder.addPartStatus(partBuilder.build());
    }

    /**
     * The audio and MIDI overloads are chosen at compile time from the visit method's parameter
     * type, so each owner or remote track lands in the matching audio or MIDI status.
     */
    private void createTrackStatus(AudioTrack<?, ?> track) {
        // Setup track status DTO and add to version.
        final AudioTrackDto.AudioTrackDtoBuilder<?, ?> trackStatusBuilder = AudioTrackDto.builder();

        setProjectEntityStatus(track, trackStatusBuilder);

        final AudioTrackDto trackStatus = trackStatusBuilder.build();

        versionBuilder.addAudioTrackStatus(trackStatus);
    }

    private void createTrackStatus(MidiTrack<?, ?> track) {
        // Setup track status DTO and add to version.
        final MidiTrackDto.MidiTrackDtoBuilder<?, ?> trackStatusBuilder = MidiTrackDto.builder();

        setProjectEntityStatus(track, trackStatusBuilder);

        final MidiTrackDto trackStatus = trackStatusBuilder.build();

        versionBuilder.addMidiTrackStatus(trackStatus);
    }

    /**
     * Track part statuses add the owning track id to the common fields.
     */
    private void createTrackPartStatus(AudioTrackPart<?> trackPart) {
        // Setup track part status DTO and add to version.
        final AudioTrackPartDto.AudioTrackPartDtoBuilder<?, ?> trackPartBuilder = AudioTrackPartDto.builder();

        setProjectEntityStatus(trackPart, trackPartBuilder);
        trackPartBuilder.trackId(trackPart.getTrackId());

        final AudioTrackPartDto trackPartStatus = trackPartBuilder.build();

        versionBuilder.addAudioTrackPartStatus(trackPartStatus);
    }

    private void createTrackPartStatus(MidiTrackPart<?> trackPart) {
        // Setup track part status DTO and add to version.
        final MidiTrackPartDto.MidiTrackPartDtoBuilder<?, ?> trackPartBuilder = MidiTrackPartDto.builder();

        setProjectEntityStatus(trackPart, trackPartBuilder);
        trackPartBuilder.trackId(trackPart.getTrackId());

        final MidiTrackPartDto trackPartStatus = trackPartBuilder.build();

        versionBuilder.addMidiTrackPartStatus(trackPartStatus);
    }

    /**
     * Copies the six fields every status DTO shares (project id, owner id, id, name, version and
     * timestamp) onto any ProjectEntityDto builder, so the per-type helpers only add what is
     * specific to their kind. It writes into the builder passed in and returns nothing, so callers
     * must build afterwards.
     */
    private void setProjectEntityStatus(
        ProjectEntity entity,
        ProjectEntityDto.ProjectEntityDtoBuilder<?, ?> entityBuilder) {

        entityBuilder
            .projectId(entity.getProjectId())
            .ownerId(entity.getOwnerId())
            .id(entity.getId())
            .name(entity.getName())

            .version(entity.getVersion())
            .timestamp(entity.getTimestamp());
    }
}
