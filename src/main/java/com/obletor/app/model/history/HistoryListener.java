/*
 * Funnels every kind of JavaFX change notification into one path, whether it comes from a
 * property, list, map or entity list. The subclass captures a DTO of the current state, and that
 * DTO is recorded in EntityHistory as an update. Entity.setupChangeTracking registers such a
 * listener on the name and archived properties, so each single change to them adds one history
 * entry.
 */
package com.obletor.app.model.history;

import com.obletor.app.model.util.EntityListChangeListener;
import com.obletor.core.dto.project.ChangeDto;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;

public abstract class HistoryListener implements ChangeListener<Object>, MapChangeListener<Object, Object>,
        ListChangeListener<Object>, EntityListChangeListener<Object> {

    private final EntityHistory history;

    public HistoryListener(EntityHistory history) {
        this.history = history;
    }

    @Override
    public void onChanged(ListChangeListener.Change<? extends Object> change) {
        handleChange();
    }

    @Override
    public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
        handleChange();
    }

    @Override
    public void onChanged(MapChangeListener.Change<? extends Object, ? extends Object> change) {
        handleChange();
    }

    @Override
    public void onChanged(EntityListChangeListener.Change<? extends Object> change) {
        handleChange();
    }
    /**
     * Captures the change and records it in the history as an update.
     */
    public void handleChange() {
        // The DTO must not be null, because EntityHistory reads its project id to mark the project
        // as updated.
        ChangeDto dto = captureChange();

        this.history.captureHistory(dto, ChangeType.UPDATE);
    }

    /**
     * Should return captured change.
     */
    public abstract ChangeDto captureChange();
}
