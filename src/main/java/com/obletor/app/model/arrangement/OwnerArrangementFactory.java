/*
 * Builds owned arrangements in two ways. createArrangement makes a new one with a unique generated
 * name, initialises it, attaches a history listener and records its creation. restoreArrangement
 * rebuilds an arrangement and its steps from a snapshot with the stored id, attaching no listener
 * and recording nothing. Steps come from the shared step factory.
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
import com.obletor.app.naming.NamingService;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.ArrangementStepDto;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class OwnerArrangementFactory extends EntityFactory<OwnerArrangement> {
    private final OwnerArrangementInjectory arrangementInjectory;
    private final OwnerArrangementStepFactory stepFactory;
    private final NamingService namingService;
    private final EntityHistory history;

    /**
     * This factory keeps its own capture and restore helpers instead of receiving them by
     * injection.
     */
    private final SaveStateCapture save = new SaveStateCapture();
    private final SaveStateRestore restore = new SaveStateRestore();

    @Inject
    public OwnerArrangementFactory(
            OwnerArrangementInjectory arrangementInjectory,
            OwnerArrangementStepFactory stepFactory,
            EntityHistory history,
            NamingService namingService,
            ProjectContext projectContext,
            ProfileControl profileControl,
            SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);
        this.arrangementInjectory = arrangementInjectory;
        this.stepFactory = stepFactory;
        this.history = history;
        this.namingService = namingService;
    }

    public OwnerArrangement createArrangement() {
        OwnerArrangement arrangement = arrangementInjectory.createArrangement();

        // Naming and initialising happen before setupTrackingHistory, so these first settings
        // reach no history listener, which is attached only afterwards.
        arrangement.setName(namingService.generateUniqueArrangementName());
        initializeNewEntity(arrangement);

        setupTrackingHistory(arrangement);
        // Runs last so the recorded create snapshot already holds the generated name and the
        // initialised fields.
        captureCreate(arrangement);

        return arrangement;
    }

    public OwnerArrangement restoreArrangement(ArrangementDto arrangementDto) {
        OwnerArrangement arrangement = arrangementInjectory.createArrangement(arrangementDto.getId());
        restore.apply(arrangementDto, arrangement);

        // Each step is built from its own dto with its stored id and added with restoreStep, in
        // dto order. An empty step list gives an arrangement with no steps.
        for (ArrangementStepDto stepDto : arrangementDto.getSteps()) {
            OwnerArrangementStep step = stepFactory.createArrangementStep(stepDto);
            restore.apply(stepDto, step);
            arrangement.restoreStep(step);
        }

        return arrangement;
    }

    private void captureCreate(OwnerArrangement arrangement) {
        ChangeDto dto = save.capture(arrangement);
        history.captureCreateHistory(dto);
    }

    private void setupTrackingHistory(OwnerArrangement arrangement) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(
                arrangement,
                history,
                s -> s.capture(arrangement));
        arrangement.setupChangeTracking(historyListener);
    }
}
