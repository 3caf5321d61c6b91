package com.obletor.app.control;

import com.obletor.app.model.project.AudioProject;

import java.util.Optional;

/**
 * A project switch is one call that carries both projects. Implementations must not assume that a
 * separate close call comes first.
 */
public interface ProjectChangeListener {

    /**
     * When a project is changing, first the old project is disconnected, and then after that, the new project is connected. If there is no
     * old project, for example when first opening the app, then the oldProject will be empty, and if closing the project without opening another one, then the
     * newProject will be empty.
     * @param oldProject empty if there was no previous project.
     * @param newProject empty if this is closing the project without opening another one.
     */
    void projectChange(Optional<AudioProject> oldProject, Optional<AudioProject> newProject);
}
