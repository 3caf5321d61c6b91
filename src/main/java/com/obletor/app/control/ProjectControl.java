/*
 * Gives the rest of the application access to the current project on top of CurrentProject. The
 * constructor registers a listener that disconnects the old project through ProjectConnector,
 * connects the new one, and rebinds projectName to the new project's name.
 */
package com.obletor.app.control;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.model.project.AudioProject;

import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

@Singleton
public class ProjectControl {

    private final CurrentProject currentProject;
    private final StringProperty projectName = new SimpleStringProperty();

    @Inject
    public ProjectControl(CurrentProject currentProject, ProjectConnector projectConnector) {
        this.currentProject = currentProject;

        addProjectChangeListener((oldProject, newProject) -> {
            oldProject.ifPresent(projectConnector::disconnect);
            newProject.ifPresent(projectConnector::connect);
            // Unbinding first lets the next line bind to the new project. When the project is
            // cleared, the property keeps the last name it had, because unbind does not reset the
            // value.
            projectName.unbind();
            newProject.ifPresent(project -> projectName.bind(project.getProjectInfo().nameProperty()));
        });
    }

    public void addProjectChangeListener(ProjectChangeListener listener) {
        this.currentProject.addProjectChangeListener(listener);
    }

    /**
     * Returns null when no project is open.
     */
    public String getCurrentProjectId() {
        return currentProject.getCurrentProjectOptionally().map(AudioProject::getProjectId).orElse(null);
    }

    public Optional<String> getCurrentProjectIdOptionally() {
        return currentProject.getCurrentProjectOptionally().map(AudioProject::getProjectId);
    }

    /**
     * @return the current project
     * @throws java.util.NoSuchElementException if there is no current project
     */
    public AudioProject getCurrentProject() {
        return currentProject.getCurrentProjectOptionally().orElseThrow();
    }

    public Optional<AudioProject> getCurrentProjectOptionally() {
        return currentProject.getCurrentProjectOptionally();
    }

    /**
     * The old project is not cleared first. CurrentProject passes it as oldProject, so the
     * constructor's listener disconnects it before the new one is connected.
     */
    public void setCurrentProject(AudioProject audioProject) {
        // don't allow connecting before the listeners are set up
        audioProject.setupPostLoadListeners();
        currentProject.setCurrentProject(audioProject);
    }

    /**
     * Listeners receive the old project with an empty new one. The old project is disconnected and
     * projectName is unbound.
     */
    public void clearCurrentProject() {
        currentProject.clearCurrentProject();
    }

    public StringProperty projectName() {
        return projectName;
    }
}
