/*
 * Hands out new ProjectCache instances that all share the injected SystemTime, so callers only
 * supply the function that loads a project by id.
 */
package com.obletor.app.storage.project;

import com.google.common.base.Function;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.model.project.AudioProject;
import com.obletor.core.util.SystemTime;

@Singleton
public class ProjectCacheInjectory {

    private final SystemTime systemTime;

    @Inject
    public ProjectCacheInjectory(SystemTime systemTime) {
        this.systemTime = systemTime;
    }

    public ProjectCache createProjectCache(Function<String, AudioProject> projectLoader) {
        return new ProjectCache(projectLoader, systemTime);
    }
}
