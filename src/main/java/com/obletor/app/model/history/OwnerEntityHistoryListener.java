/*
 * Records a change of one project entity by bumping its version, then letting a callback turn the
 * entity's state into a DTO.
 */
package com.obletor.app.model.history;

import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.core.dto.project.ChangeDto;

import java.util.function.Function;

public class OwnerEntityHistoryListener extends HistoryListener {
    private final ProjectEntity entity;
    /**
     * One SaveStateCapture per listener, reused for every capture this listener makes.
     */
    private final SaveStateCapture save = new SaveStateCapture();

    private final Function<SaveStateCapture, ChangeDto> captureCallback;

    public OwnerEntityHistoryListener(ProjectEntity entity, EntityHistory history,
                                      Function<SaveStateCapture, ChangeDto> captureCallback) {
        super(history);
        this.entity = entity;
        this.captureCallback = captureCallback;
    }

    @Override
    public ChangeDto captureChange() {
        // Incremented before the callback runs, so each recorded change raises the entity's
        // version by one.
        this.entity.incrementVersion();
        return captureCallback.apply(save);
    }
}
