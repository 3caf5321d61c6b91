/*
 * Walks a project and attaches change tracking to each owner entity it visits. Every visit method
 * builds an OwnerEntityHistoryListener bound to the shared EntityHistory and hands it to the
 * entity's setupChangeTracking. The callback given to each listener passes that concrete entity to
 * SaveStateCapture.capture, so each change is recorded from that entity's own state.
 */
package com.obletor.app.model.history;

import com.google.inject.Inject;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.OwnerArrangementStep;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AbstractProjectVisitor;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;

public class ProjectHistoryTrackingVisitor extends AbstractProjectVisitor {
    /**
     * EntityHistory is a singleton, so every listener created here writes into the same log.
     */
    private final EntityHistory entityHistory;

    @Inject
    public ProjectHistoryTrackingVisitor(EntityHistory entityHistory) {
        this.entityHistory = entityHistory;
    }

    @Override
    public void visit(OwnerPart part) {
        // Nothing is captured at this point; the lambda runs later, on each change, and snapshots
        // the part's state as it is then.
        HistoryListener historyListener = new OwnerEntityHistoryListener(part, entityHistory, s -> s.capture(part));
        // Hands the listener to the entity, whose setupChangeTracking decides which of its
        // properties and collections report to it.
        part.setupChangeTracking(historyListener);
    }

    @Override
    public void visit(OwnerAudioTrack ownerAudioTrack) {
        // Each entity gets its own listener, so a change reported for this track raises only this
        // track's version.
        HistoryListener historyListener = new OwnerEntityHistoryListener(ownerAudioTrack, entityHistory,
                s -> s.capture(ownerAudioTrack));
        ownerAudioTrack.setupChangeTracking(historyListener);
    }

    @Override
    public void visit(OwnerAudioTrackPart ownerAudioTrackPart) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(ownerAudioTrackPart, entityHistory,
                s -> s.capture(ownerAudioTrackPart));
        ownerAudioTrackPart.setupChangeTracking(historyListener);
    }

    @Override
    public void visit(OwnerAudioTake ownerAudioTake) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(ownerAudioTake, entityHistory,
                s -> s.capture(ownerAudioTake));
        ownerAudioTake.setupChangeTracking(historyListener);
    }

    @Override
    public void visit(OwnerMidiTrack ownerMidiTrack) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(ownerMidiTrack, entityHistory,
                s -> s.capture(ownerMidiTrack));
        ownerMidiTrack.setupChangeTracking(historyListener);
    }

    @Override
    public void visit(OwnerMidiTrackPart ownerMidiTrackPart) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(ownerMidiTrackPart, entityHistory,
                s -> s.capture(ownerMidiTrackPart));
        ownerMidiTrackPart.setupChangeTracking(historyListener);
    }

    @Override
    public void visit(OwnerMidiTake ownerMidiTake) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(ownerMidiTake, entityHistory,
                s -> s.capture(ownerMidiTake));
        ownerMidiTake.setupChangeTracking(historyListener);
    }

    @Override
    public void visit(ProjectInfo projectInfo) {
        // Project info is handled like the content entities, so its reported changes also enter
        // the history and refresh the project's owner update time.
        HistoryListener historyListener = new OwnerEntityHistoryListener(projectInfo, entityHistory,
                s -> s.capture(projectInfo));
        projectInfo.setupChangeTracking(historyListener);
    }

    @Override
    public void visit(OwnerArrangement ownerArrangement) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(ownerArrangement, entityHistory,
                s -> s.capture(ownerArrangement));
        ownerArrangement.setupChangeTracking(historyListener);
    }

    @Override
    public void visit(OwnerArrangementStep ownerArrangementStep) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(ownerArrangementStep, entityHistory,
                s -> s.capture(ownerArrangementStep));
        ownerArrangementStep.setupChangeTracking(historyListener);
    }
}
