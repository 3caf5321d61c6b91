/*
 * Keeps an ordered list of steps for one arrangement and keeps each step's number in line with its
 * list position. Subclasses choose the step type and the owner flag. Adds, deletes, restores and
 * view listeners are all forwarded to the shared EntityList, whose change listener renumbers the
 * steps.
 */
package com.obletor.app.model.arrangement;

import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.model.util.EntityList;
import com.obletor.app.model.util.EntityListChangeListener;

import java.util.List;

public abstract class Arrangement<T extends ArrangementStep> extends ProjectEntity {
    /**
     * Holds the steps in order; it is protected so subclasses can move, visit or track steps
     * directly.
     */
    protected final EntityList<T> stepList;

    public Arrangement() {
        stepList = new EntityList<>();
        // Must come after the list is created, because the listener is attached to that list.
        setupStepListener();
    }

    public Arrangement(String id) {
        super(id);
        stepList = new EntityList<>();
        setupStepListener();
    }

    public T getStep(int index) {
        return stepList.get(index);
    }

    public List<T> getSteps() {
        return stepList.getList();
    }

    public void addStep(T step) {
        stepList.addEntityAndId(step);
    }

    public void deleteStep(String id) {
        stepList.removeEntityAndId(id);
    }

    /**
     * Goes through addEntityOnly, where addStep goes through addEntityAndId; the factories'
     * restore paths use this method.
     */
    public void restoreStep(T step) {
        stepList.addEntityOnly(step);
    }

    public T getStep(String id) {
        return stepList.get(id);
    }

    public abstract boolean isOwner();

    public List<String> getStepIdList() {
        return stepList.getParentIdList();
    }

    public void addViewListener(EntityListChangeListener<T> listener) {
        stepList.addViewListener(listener);
    }

    public void removeListener(EntityListChangeListener<T> listener) {
        stepList.removeListener(listener);
    }

    public void clearViewListeners() {
        stepList.clearViewListeners();
    }

    public void setStepIdList(List<String> idList) {
        stepList.setParentIdList(idList);
    }

    // Renumber all steps automatically on any list change
    protected void recalculateStepNumbers() {
        // Numbering starts at 1 and follows list order: steps a, b and c get 1, 2 and 3, and after
        // b is deleted, a is 1 and c is 2.
        int index = 1;
        for (ArrangementStep step : stepList.getList()) {
            step.setStepNumber(index++);
        }
    }

    private void setupStepListener() {
        stepList.addListener(change -> {
            recalculateStepNumbers();
        });
    }
}
