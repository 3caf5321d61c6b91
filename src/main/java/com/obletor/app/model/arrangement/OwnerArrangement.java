/*
 * An arrangement the current user owns. It can create, move and track its own steps. In a project
 * visit it visits itself and then each step in list order.
 */
package com.obletor.app.model.arrangement;

import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;

public class OwnerArrangement extends Arrangement<OwnerArrangementStep> implements ProjectComponent {
    private final OwnerArrangementStepFactory stepFactory;

    public OwnerArrangement(OwnerArrangementStepFactory stepFactory) {
        this.stepFactory = stepFactory;
    }

    public OwnerArrangement(String id, OwnerArrangementStepFactory stepFactory) {
        super(id);
        this.stepFactory = stepFactory;
    }

    public OwnerArrangementStep addStep() {
        // The new step gets this arrangement's id, and it is already tracked and recorded as
        // created before it joins the list.
        OwnerArrangementStep step = stepFactory.createArrangementStep(getId());
        addStep(step);
        return step;
    }

    public void moveStep(String id, int position) {
        stepList.move(id, position);
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
        for (OwnerArrangementStep step : stepList.getList()) {
            step.accept(visitor);
        }
    }

    @Override
    public void setupChangeTracking(HistoryListener historyListener) {
        super.setupChangeTracking(historyListener);
        // Listening on the step list as well means that adds, deletes and moves reach the same
        // history listener as changes to the arrangement's own fields.
        stepList.addListener(historyListener);
    }

    @Override
    public boolean isOwner() {
        return true;
    }
}
