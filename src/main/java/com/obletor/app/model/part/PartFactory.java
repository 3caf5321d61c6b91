/*
 * Base for part factories. It holds the EntityHistory they record into and a SaveStateCapture and
 * SaveStateRestore pair, which each factory instance creates for itself rather than receiving by
 * injection. Subclasses build their parts and use these protected fields for create history and
 * DTO restore.
 */
package com.obletor.app.model.part;

import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.entity.EntityFactory;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.util.SystemTime;

public abstract class PartFactory<T extends Part> extends EntityFactory<T> {

    protected final EntityHistory history;

    protected final SaveStateCapture save = new SaveStateCapture();
    protected final SaveStateRestore restore = new SaveStateRestore();

    protected PartFactory(EntityHistory history, ProjectContext projectContext,
                          ProfileControl profileControl, SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);
        this.history = history;
    }

}
