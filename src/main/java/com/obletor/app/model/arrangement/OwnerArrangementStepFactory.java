/*
 * Makes steps for owned arrangements in two ways. The arrangement-id path builds a new step,
 * initialises it, attaches a history listener and records its creation. The dto path rebuilds a
 * step with its stored id and state and attaches or records nothing; restoreArrangement uses this
 * path.
 */
package com.obletor.app.model.arrangement;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.entity.EntityFactory;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.history.OwnerEntityHistoryListener;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.ArrangementStepDto;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class OwnerArrangementStepFactory extends EntityFactory<OwnerArrangementStep> {
    private final OwnerArrangementStepInjectory injectory;
    private final EntityHistory history;

    private final SaveStateCapture save = new SaveStateCapture();
    private final SaveStateRestore restore = new SaveStateRestore();

    @Inject
    public OwnerArrangementStepFactory(
            OwnerArrangementStepInjectory injectory,
            EntityHistory history,
            ProjectContext projectContext,
            ProfileControl profileControl,
            SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);

        this.injectory = injectory;
        this.history = history;
    }

    public OwnerArrangementStep createArrangementStep(String arrangementId) {
        OwnerArrangementStep arrangementStep = injectory.createArrangementStep();
        // Set before initialisation and tracking; it is a plain field, so no listener would see it
        // anyway.
        arrangementStep.setArrangementId(arrangementId);

        initializeNewEntity(arrangementStep);
        setupTrackingHistory(arrangementStep);
        // When called from OwnerArrangement.addStep, creation is recorded here, before the step
        // joins that arrangement's list.
        captureCreate(arrangementStep);

        return arrangementStep;
    }

    public OwnerArrangementStep createArrangementStep(ArrangementStepDto dto) {
        OwnerArrangementStep arrangementStep = injectory.createArrangementStep(dto.getId());
        // Fills the step's saved fields from the dto; nothing is attached to the step or recorded
        // in history.
        restore.apply(dto, arrangementStep);
        return arrangementStep;
    }

    private void captureCreate(OwnerArrangementStep arrangement) {
        ChangeDto dto = save.capture(arrangement);
        history.captureCreateHistory(dto);
    }

    private void setupTrackingHistory(OwnerArrangementStep arrangement) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(
                arrangement,
                history,
                s -> s.capture(arrangement));
        arrangement.setupChangeTracking(historyListener);
    }
}
