/*
 * Coordinates opening, saving and switching projects across three collaborators: ProjectControl
 * holds the current project, ProjectStore persists and loads projects, and PreferencesStore
 * remembers the id of the last opened project. Loading and creating first clear the current
 * project, then set the new one, so at most one project is current at a time. The remembered id is
 * set when a project is stored or created and is cleared when no project is open or the last one
 * fails to load, which is what loadLastProject reads at startup.
 */
package com.obletor.app.storage.project;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.AudioProjectFactory;
import com.obletor.app.model.project.AudioProjectGuiceModule;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.model.project.ProjectPreferences;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.StorageException;
import com.obletor.core.dto.project.TimingDto;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class ProjectLoader {

    private final ProjectStore projectStore;
    private final ProjectControl projectControl;
    private final Injector injector;
    private final PreferencesStore preferencesStore;
    private final ProjectAutoSave projectAutoSave;

    @Inject
    public ProjectLoader(Injector injector, ProjectStore projectStore, ProjectControl projectControl, PreferencesStore preferencesStore, ProjectAutoSave projectAutoSave) {
        this.injector = injector;
        this.projectStore = projectStore;
        this.projectControl = projectControl;
        this.preferencesStore = preferencesStore;
        this.projectAutoSave = projectAutoSave;
    }

    /**
     * Stores the current project in the specified path
     *
     * @param projectId the project id
     */
    public void storeProject(String projectId) throws StorageException {
        AudioProject audioProject = projectControl.getCurrentProject();
        projectStore.storeProject(audioProject, projectId);
    }

    /**
     * Stores the current project
     */
    public void storeCurrentProject() {
        // With a project open, it is stored and its id remembered as last opened; with none, the
        // remembered id is cleared so a later loadLastProject does nothing.
        projectControl.getCurrentProjectOptionally().ifPresentOrElse(
                audioProject -> {
                    projectStore.storeProject(audioProject);
                    ProjectInfo projectInfo = audioProject.getProjectInfo();
                    preferencesStore.setLastOpenedProjectId(projectInfo.getProjectId());
                },
                () -> preferencesStore.setLastOpenedProjectId(null)
        );
    }

    /**
     * Creates and loads a project from the specified file
     *
     * @param projectId the project id
     */
    public void loadProject(String projectId) throws StorageException {

        // Clearing happens before the load, so if loadProjectById throws, no project remains
        // current.
        projectControl.clearCurrentProject();

        AudioProject currentProject = projectStore.loadProjectById(projectId);

        // Select first part
        if (currentProject.getProjectPreferences().getCurrentPartId() == null) {
            List<OwnerPart> ownerParts = currentProject.getOwnerParts().getParts();
            ProjectPreferences projectPreferences = currentProject.getProjectPreferences();
            if (ownerParts.size() > 0) {
                projectPreferences.setCurrentPartId(ownerParts.get(0).getId());
            }
        }

        projectControl.setCurrentProject(currentProject);
    }

    /**
     * Create an empty project
     */
    public void createEmptyProject() {
        projectControl.clearCurrentProject();

        // The factory comes from a child injector with AudioProjectGuiceModule, so those project
        // bindings sit on top of the application injector.
        Injector audioProjectInjector = injector.createChildInjector(new AudioProjectGuiceModule());
        AudioProjectFactory audioProjectFactory = audioProjectInjector.getInstance(AudioProjectFactory.class);

        AudioProject audioProject = audioProjectFactory.createNewAudioProject("Empty Project");
        projectStore.storeProject(audioProject);
        projectControl.setCurrentProject(audioProject);
        preferencesStore.setLastOpenedProjectId(audioProject.getProjectInfo().getProjectId());

        // The first part is added only after the project has been stored, made current and
        // recorded as last opened.
        audioProject.getOwnerParts().createPart("Part 1", TimingDto.build(120, 4, 2));
    }

    public void loadLastProject() {

        // Load last opened project
        String projectId = preferencesStore.getLastOpenedProjectId();
        // Unlike loadProject, this neither clears the current project first nor selects a first
        // part.
        if (projectId != null) {
            try {
                AudioProject audioProject = projectStore.loadProjectById(projectId);
                projectControl.setCurrentProject(audioProject);
                projectAutoSave.syncAndSaveIfRequired(projectId);
            } catch (Exception e) {
                String message = String.format("Failed to load last project id=%s", projectId);
                log.warn(message, e);
                preferencesStore.setLastOpenedProjectId(null);
            }
        }
    }

    /**
     * Clears all open projects
     */
    public void clearProjects() {
        // The open project is stored first, while it is still reachable, and only then is it
        // cleared and the store's cache dropped.
        projectControl.getCurrentProjectOptionally().ifPresent(projectStore::storeProject);
        projectControl.clearCurrentProject();
        projectStore.clearCache();
    }
}
