/*
 * Creates a ProjectCopyVisitor bound to the given source project. It keeps no state of its own.
 */
package com.obletor.app.storage.project;

import com.google.inject.Singleton;
import com.obletor.app.model.project.AudioProject;

@Singleton
public class ProjectCopyInjectory {

    public ProjectCopyVisitor createProjectCopyVisitor(AudioProject sourceAudioProject) {
        return new ProjectCopyVisitor(sourceAudioProject);
    }
}
