/*
 * Builds arrangements owned by others. createRemoteArrangement returns an empty arrangement
 * straight from the injectory, with no naming or initialisation. restoreRemoteArrangement rebuilds
 * one with its stored id, state and steps. Neither method attaches history listeners or records
 * history.
 */
package com.obletor.app.model.arrangement;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.entity.EntityFactory;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.ArrangementStepDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class RemoteArrangementFactory extends EntityFactory<RemoteArrangement> {
    private final RemoteArrangementInjectory arrangementInjectory;
    /**
     * This factory only restores state and never captures it.
     */
    private final SaveStateRestore restore = new SaveStateRestore();
    private final RemoteArrangementStepFactory stepFactory;

    @Inject
    public RemoteArrangementFactory(
            RemoteArrangementInjectory arrangementInjectory,
            RemoteArrangementStepFactory stepFactory,
            ProjectContext projectContext,
            ProfileControl profileControl,
            SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);

        this.arrangementInjectory = arrangementInjectory;
        this.stepFactory = stepFactory;
    }

    public RemoteArrangement createRemoteArrangement() {
        return arrangementInjectory.createArrangement();
    }

    public RemoteArrangement restoreRemoteArrangement(ArrangementDto arrangementDto) {
        RemoteArrangement remoteArrangement = arrangementInjectory.createArrangement(arrangementDto.getId());
        restore.apply(arrangementDto, remoteArrangement);

        // Steps are built from their dtos and added in dto order through restoreStep; an empty
        // step list leaves the arrangement without steps.
        for (ArrangementStepDto stepDto : arrangementDto.getSteps()) {
            RemoteArrangementStep step = stepFactory.createArrangementStep(stepDto);
            restore.apply(stepDto, step);
            remoteArrangement.restoreStep(step);
        }

        return remoteArrangement;
    }
}
