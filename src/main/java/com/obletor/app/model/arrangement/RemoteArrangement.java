/*
 * An arrangement owned by someone else, filled only from snapshots. It cannot create or move steps
 * and attaches no history listener. Steps arrive through restoreStep, which turns each dto into a
 * step and adds it. In a visit, the arrangement is visited first and then its steps.
 */
package com.obletor.app.model.arrangement;

import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.core.dto.project.ArrangementStepDto;

public class RemoteArrangement extends Arrangement<RemoteArrangementStep> implements ProjectComponent {
    private final RemoteArrangementStepFactory remoteArrangementStepFactory;

    public RemoteArrangement(RemoteArrangementStepFactory remoteArrangementStepFactory) {
        this.remoteArrangementStepFactory = remoteArrangementStepFactory;
    }

    public RemoteArrangement(String id, RemoteArrangementStepFactory remoteArrangementStepFactory) {
        super(id);
        this.remoteArrangementStepFactory = remoteArrangementStepFactory;
    }

    @Override
    public boolean isOwner() {
        return false;
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
        for (RemoteArrangementStep step : stepList.getList()) {
            step.accept(visitor);
        }
    }

    /**
     * Creates and restores a remote arrangement step.
     */
    public RemoteArrangementStep restoreStep(ArrangementStepDto arrangementStepDto) {
        RemoteArrangementStep remoteArrangementStep = remoteArrangementStepFactory.createArrangementStep(arrangementStepDto);
        // This call resolves to the inherited restoreStep(T), so the step is added through
        // addEntityOnly rather than addEntityAndId.
        restoreStep(remoteArrangementStep);
        return remoteArrangementStep;
    }
}
