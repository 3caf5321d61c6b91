package com.obletor.app.model.project;

import com.google.inject.Singleton;

/**
 * Holds the id of the project that a project injector belongs to, so new entities can be assigned to it.
 */
@Singleton
public class ProjectContext {
    /**
     * volatile so a project id set on one thread is seen by readers on other threads without
     * locking.
     */
    private volatile String projectId;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
