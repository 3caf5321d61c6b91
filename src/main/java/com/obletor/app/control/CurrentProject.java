/*
 * Holds the single open AudioProject and notifies registered ProjectChangeListeners whenever it is
 * replaced or cleared. The mutating methods are package-private, so code outside this package can
 * only read the project or register listeners. Each notification passes the old project and the
 * new one, each wrapped as an Optional.
 */
package com.obletor.app.control;

import com.google.inject.Singleton;
import com.obletor.app.model.project.AudioProject;
import com.obletor.core.util.OptionalAtomicReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

@Singleton
public class CurrentProject {

    private final OptionalAtomicReference<AudioProject> currentProject = OptionalAtomicReference.empty();

    private final List<ProjectChangeListener> projectChangeListeners = new ArrayList<>();

    public Optional<AudioProject> getCurrentProjectOptionally() {
        return currentProject.getValue();
    }

    /**
     * Throws NoSuchElementException when no project is open. Callers that can run without a
     * project should use getCurrentProjectOptionally instead.
     */
    public AudioProject getCurrentProject() {
        return currentProject.getValue().orElseThrow();
    }

    public String getCurrentProjectId() {
        return currentProject.getValue().map(AudioProject::getProjectId).orElse(null);
    }

    /**
     * If no project is open, no listener is called and the reference stays empty.
     */
    void clearCurrentProject() {
        // notify the listeners before clearing the current project
        currentProject.ifPresent(audioProject ->
                projectChangeListeners.forEach(l -> l.projectChange(Optional.of(audioProject), Optional.empty())));

        currentProject.set(null);
    }

    /**
     * The reference is updated before the listeners run, so a listener that reads the current
     * project already sees the new one. The audioProject argument must not be null, because
     * Optional.of rejects null.
     */
    void setCurrentProject(AudioProject audioProject) {
        Optional<AudioProject> oldProject = currentProject.getValue();
        currentProject.set(audioProject);

        Optional<AudioProject> optionalProject = Optional.of(audioProject);
        for (ProjectChangeListener listener : projectChangeListeners) {
            listener.projectChange(oldProject, optionalProject);
        }
    }

    public void addProjectChangeListener(ProjectChangeListener listener) {
        projectChangeListeners.add(listener);
    }
}
