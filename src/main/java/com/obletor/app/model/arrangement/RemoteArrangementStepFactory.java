/*
 * Builds remote steps only from snapshots. Each step gets the dto's id and restored state, with no
 * initialisation, no history listener and no history record, unlike the owned step factory.
 */
package com.obletor.app.model.arrangement;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.entity.EntityFactory;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.ArrangementStepDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class RemoteArrangementStepFactory extends EntityFactory<RemoteArrangementStep> {
    private final RemoteArrangementStepInjectory injectory;
    /**
     * This factory keeps its own restore helper and never captures state.
     */
    private final SaveStateRestore restore = new SaveStateRestore();

    @Inject
    public RemoteArrangementStepFactory(
            RemoteArrangementStepInjectory injectory,
            ProjectContext projectContext,
            ProfileControl profileControl,
            SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);

        this.injectory = injectory;
    }

    public RemoteArrangementStep createArrangementStep(ArrangementStepDto dto) {
        // Uses the dto's id, so the step keeps the identity it was saved with.
        RemoteArrangementStep arrangementStep = injectory.createArrangementStep(dto.getId());
        restore.apply(dto, arrangementStep);
        return arrangementStep;
    }
}
