/*
 * Holds the fields every arrangement step shares: a repeat count, a position number, a part id and
 * the id of its arrangement. The repeat count, number and part id are JavaFX properties, so views
 * can bind to them. Only the repeat count and the part id are wired into change history.
 */
package com.obletor.app.model.arrangement;

import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.model.history.HistoryListener;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class ArrangementStep extends ProjectEntity {
    private final IntegerProperty reps;
    private final IntegerProperty stepNumber;
    private final StringProperty partId;
    /**
     * A plain field rather than a property, so views and history never observe changes to it.
     */
    private String arrangementId;

    public ArrangementStep() {
        // A new step repeats once, stepNumber stays 0 until its arrangement renumbers it, and
        // partId starts as null.
        this.reps = new SimpleIntegerProperty(1);
        this.stepNumber = new SimpleIntegerProperty();
        this.partId = new SimpleStringProperty();
    }

    public ArrangementStep(String id) {
        super(id);
        this.reps = new SimpleIntegerProperty(1);
        this.stepNumber = new SimpleIntegerProperty();
        this.partId = new SimpleStringProperty();
    }

    public void setReps(int reps) {
        this.reps.set(reps);
    }

    public int getReps() {
        return reps.get();
    }

    public IntegerProperty reps() {
        return reps;
    }

    public IntegerProperty stepNumber() {
        return stepNumber;
    }

    public void setStepNumber(int index) {
        this.stepNumber.set(index);
    }

    public int getStepNumber() {
        return stepNumber.get();
    }

    public void setPartId(String id) {
        this.partId.set(id);
    }

    public String getPartId() {
        return partId.get();
    }

    public String getArrangementId() {
        return arrangementId;
    }

    public void setArrangementId(String arrangementId) {
        this.arrangementId = arrangementId;
    }

    @Override
    public void setupChangeTracking(HistoryListener historyListener) {
        // stepNumber is not registered here, so the renumbering that follows each list change does
        // not reach the history listener through this method.
        super.setupChangeTracking(historyListener);
        this.reps.addListener(historyListener);
        this.partId.addListener(historyListener);
    }

    public StringProperty partId() {
        return partId;
    }
}
