/*
 * Turns a VersionComparisonDto into the entity changes to share with peers, while walking a
 * project as a visitor. The constructor indexes the ids of missing entries as CREATE and of
 * changed entries as UPDATE. It also collects deleted entries directly as DELETE changes, so
 * deletes need no visit. Each visit method then looks up the visited entity's id; if the id is
 * indexed, it captures the entity's shared state through ShareStateCapture and appends an
 * EntityChange, and unindexed entities are skipped. The project must be walked before
 * getEntityChanges is read, while getEntityDeletes is complete right after construction.
 */
package com.obletor.app.sync;

import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.OwnerArrangementStep;
import com.obletor.app.model.comment.OwnerComment;
import com.obletor.app.model.history.ChangeType;
import com.obletor.app.model.history.EntityChange;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AbstractProjectVisitor;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.state.ShareStateCapture;
import com.obletor.core.compare.ListDiffDto;
import com.obletor.core.compare.VersionComparisonDto;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.dto.project.ProjectEntityDto;
import com.obletor.core.dto.project.ProjectInfoDto;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EntityChangeCaptureVisitor extends AbstractProjectVisitor {

    /**
     * Filled during visits, so its order follows the order in which the project walk reaches
     * entities.
     */
    private final List<EntityChange> capturedChanges = new CopyOnWriteArrayList<>();
    /**
     * Filled only by the constructor. Takes come first, then parts, tracks, arrangements and
     * comments, following the order of the compileDeletes calls.
     */
    private final List<EntityChange> deleteChanges = new CopyOnWriteArrayList<>();

    // Entity ids from the comparison's missing (CREATE) and changed (UPDATE) entries.
    private final Map<String, ChangeType> changeTypesById = new ConcurrentHashMap<>();

    /**
     * Kept after construction because the project info difference is read at visit time; the
     * entity lists are consumed up front.
     */
    private final VersionComparisonDto comparison;
    private final ShareStateCapture shareStateCapture;
    private final ProfileControl profileControl;

    public EntityChangeCaptureVisitor(VersionComparisonDto comparison,
                                      ShareStateCapture shareStateCapture,
                                      ProfileControl profileControl) {
        this.comparison = comparison;
        this.shareStateCapture = shareStateCapture;
        this.profileControl = profileControl;

        // All ten entity kinds share one id map, so if the same id appears in two lists, the later
        // call's type wins. Within one list, changed entries are put after missing ones, so an id
        // present in both ends up as UPDATE.
        compileChanges(comparison.getPartDifferences());
        compileChanges(comparison.getAudioTrackDifferences());
        compileChanges(comparison.getAudioTrackPartDifferences());
        compileChanges(comparison.getAudioTakeDifferences());
        compileChanges(comparison.getMidiTrackDifferences());
        compileChanges(comparison.getMidiTrackPartDifferences());
        compileChanges(comparison.getMidiTakeDifferences());
        compileChanges(comparison.getArrangementDifferences());
        compileChanges(comparison.getArrangementStepDifferences());
        compileChanges(comparison.getCommentDifferences());

        // Deletes are read from seven of the lists; the track part and arrangement step lists are
        // not read here.
        compileDeletes(comparison.getAudioTakeDifferences());
        compileDeletes(comparison.getMidiTakeDifferences());

        compileDeletes(comparison.getPartDifferences());
        compileDeletes(comparison.getAudioTrackDifferences());
        compileDeletes(comparison.getMidiTrackDifferences());
        compileDeletes(comparison.getArrangementDifferences());
        compileDeletes(comparison.getCommentDifferences());
    }

    /**
     * Reads only getMissing and getChanged. Example: missing [a] with changed [a, b] yields
     * a→UPDATE and b→UPDATE.
     */
    private void compileChanges(ListDiffDto<? extends ProjectEntityDto> differences) {
        differences.getMissing()
                .forEach(dto -> changeTypesById.put(dto.getId(), ChangeType.CREATE));

        differences.getChanged()
                .forEach(dto -> changeTypesById.put(dto.getId(), ChangeType.UPDATE));
    }

    /**
     * The comparison's deleted DTO itself becomes the change payload; ShareStateCapture is not
     * called.
     */
    private void compileDeletes(ListDiffDto<? extends ProjectEntityDto> differences) {
        differences.getDeleted()
                .forEach(dto -> deleteChanges.add(new EntityChange(dto, ChangeType.DELETE)));
    }

    @Override
    public void visit(ProjectInfo projectInfo) {
        Optional<ProjectInfoDto> projectInfoDifferences = comparison.getProjectInfoDifferences();
        projectInfoDifferences.ifPresent(projectInfoDiff -> {
            if (projectInfoDiff.getOwnerId().equals(profileControl.getCurrentUserId())) {
                ChangeDto projectInfoDto = shareStateCapture.capture(projectInfo);
                EntityChange change = new EntityChange(projectInfoDto, ChangeType.UPDATE);
                capturedChanges.add(change);
            }
        });
    }

    @Override
    public void visit(OwnerPart ownerPart) {
        ChangeType changeType = changeTypesById.get(ownerPart.getId());
        if (changeType != null) { // If no changes then don't capture.
            ChangeDto partDto = shareStateCapture.capture(ownerPart);
            EntityChange change = new EntityChange(partDto, changeType);

            capturedChanges.add(change);
        }
    }

    @Override
    public void visit(OwnerAudioTrack track) {
        ChangeType changeType = changeTypesById.get(track.getId());
        if (changeType != null) { // If no changes then don't capture.
            ChangeDto trackDto = shareStateCapture.capture(track);
            EntityChange change = new EntityChange(trackDto, changeType);

            capturedChanges.add(change);
        }
    }

    @Override
    public void visit(OwnerMidiTrack track) {
        ChangeType changeType = changeTypesById.get(track.getId());
        if (changeType != null) { // If no changes then don't capture.
            ChangeDto trackDto = shareStateCapture.capture(track);
            EntityChange change = new EntityChange(trackDto, changeType);

            capturedChanges.add(change);
        }
    }

    @Override
    public void visit(OwnerAudioTrackPart trackPart) {
        ChangeType changeType = changeTypesById.get(trackPart.getId());
        if (changeType != null) { // If no changes then don't capture.
            ChangeDto trackPartDto = shareStateCapture.capture(trackPart);
            EntityChange change = new EntityChange(trackPartDto, changeType);

            capturedChanges.add(change);
        }
    }

    @Override
    public void visit(OwnerMidiTrackPart trackPart) {
        ChangeType changeType = changeTypesById.get(trackPart.getId());
        if (changeType != null) { // If no changes then don't capture.
            ChangeDto trackPartDto = shareStateCapture.capture(trackPart);
            EntityChange change = new EntityChange(trackPartDto, changeType);

            capturedChanges.add(change);
        }
    }

    @Override
    public void visit(OwnerAudioTake take) {
        ChangeType changeType = changeTypesById.get(take.getId());
        if (changeType == ChangeType.CREATE) {
            ChangeDto takeDto = shareStateCapture.capture(take);
            EntityChange change = new EntityChange(takeDto, changeType, take.getReadOnlyAudioBuffers()); // Only pass the buffers when the take is created.

            capturedChanges.add(change);
        }
        else if (changeType == ChangeType.UPDATE) {
            ChangeDto partDto = shareStateCapture.capture(take);
            EntityChange change = new EntityChange(partDto, changeType); // Don't create with file buffers if just updating fields.

            capturedChanges.add(change);
        }
    }

    @Override
    public void visit(OwnerMidiTake take) {
        ChangeType changeType = changeTypesById.get(take.getId());
        if (changeType == ChangeType.CREATE) {
            ChangeDto takeDto = shareStateCapture.capture(take);
            EntityChange change = new EntityChange(takeDto, changeType, take.getReadOnlyDataBuffers()); // Only pass the buffers when the take is created.

            capturedChanges.add(change);
        } else if (changeType == ChangeType.UPDATE) {
            ChangeDto partDto = shareStateCapture.capture(take);
            EntityChange change = new EntityChange(partDto, changeType);

            capturedChanges.add(change);
        }
    }

    @Override
    public void visit(OwnerArrangement ownerArrangement) {
        ChangeType changeType = changeTypesById.get(ownerArrangement.getId());
        if (changeType != null) { // If no changes then don't capture.
            ChangeDto arrangementDto = shareStateCapture.capture(ownerArrangement);
            EntityChange change = new EntityChange(arrangementDto, changeType);

            capturedChanges.add(change);
        }
    }

    @Override
    public void visit(OwnerArrangementStep ownerArrangementStep) {
        ChangeType changeType = changeTypesById.get(ownerArrangementStep.getId());
        if (changeType != null) { // If no changes then don't capture.
            ChangeDto arrangementDto = shareStateCapture.capture(ownerArrangementStep);
            EntityChange change = new EntityChange(arrangementDto, changeType);

            capturedChanges.add(change);
        }
    }

    @Override
    public void visit(OwnerComment ownerComment) {
        ChangeType changeType = changeTypesById.get(ownerComment.getId());
        if (changeType != null) { // If no changes then don't capture.
            ChangeDto commentDto = shareStateCapture.capture(ownerComment);
            EntityChange change = new EntityChange(commentDto, changeType);

            capturedChanges.add(change);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes added by a later visit show up in a
     * list already handed out.
     */
    public List<EntityChange> getEntityChanges() {
        return capturedChanges;
    }

    /**
     * Also the live list. Its content is fixed once the constructor returns, because no visit adds
     * to it.
     */
    public List<EntityChange> getEntityDeletes() {
        return deleteChanges;
    }
}
