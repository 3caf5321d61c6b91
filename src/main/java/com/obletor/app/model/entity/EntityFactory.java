package com.obletor.app.model.entity;

import com.google.inject.Inject;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.core.util.SystemTime;

/**
 * Base factory for entities contained in a project, initializing new entities consistently.
 */
public class EntityFactory<T extends ProjectEntity> {
    private final ProjectContext projectContext;
    private final ProfileControl profileControl;
    private final SystemTime systemTime;

    @Inject
    public EntityFactory(ProjectContext projectContext, ProfileControl profileControl, SystemTime systemTime) {
        this.projectContext = projectContext;
        this.profileControl = profileControl;
        this.systemTime = systemTime;
    }

    /**
     * Simply assigns owner and project and updates the timestamp.
     *
     * @param entity the new entity instance
     */
    protected void initializeNewEntity(T entity) {
        assignOrigin(entity);
        // Replaces the construction-time timestamp that Entity set with the injected clock's time.
        entity.setTimestamp(systemTime.currentTimeMillis());
    }

    /**
     * Simply assigns owner and project.
     *
     * @param entity the new entity instance
     */
    protected void assignOrigin(T entity) {
        // Project and owner are read from the current context at call time, so they follow
        // whichever project and user are active then.
        entity.setProjectId(projectContext.getProjectId());
        entity.setOwnerId(profileControl.getCurrentUserId());
    }
}
