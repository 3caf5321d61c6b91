/*
 * Builds AudioProject instances, either new for the current user or from a stored ProjectInfoDto,
 * and finishes each one the same way in createAudioProject(ProjectInfo). That method stores the
 * project id in the shared ProjectContext before the injectory builds the project. It then points
 * the vaults at a folder named after the project under the configured projects directory and
 * records the current user as the local user.
 */
package com.obletor.app.model.project;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.core.dto.project.ProjectInfoDto;

import java.nio.file.Path;
import java.nio.file.Paths;

@Singleton
public class AudioProjectFactory {

    private final AudioProjectInjectory injectory;
    private final ProjectInfoFactory projectInfoFactory;
    private final ProjectContext projectContext;
    private final PreferencesStore preferencesStore;
    private final ProfileControl profileControl;


    /**
     * Each dependency is fetched once here from the Injector, and later calls reuse these
     * instances.
     */
    @Inject
    public AudioProjectFactory(Injector injector){
        this.injectory = injector.getInstance(AudioProjectInjectory.class);
        this.projectInfoFactory = injector.getInstance(ProjectInfoFactory.class);
        this.projectContext = injector.getInstance(ProjectContext.class);
        this.preferencesStore = injector.getInstance(PreferencesStore.class);
        this.profileControl = injector.getInstance(ProfileControl.class);
    }

    public AudioProject createNewAudioProject(String name) {
        String currentUserId = this.profileControl.getCurrentUserId();
        ProjectInfo projectInfo = projectInfoFactory.createNewProjectInfo(name, currentUserId);
        // Only new projects are stamped with this data format version and get the click tone
        // turned on; the DTO path skips both steps.
        projectInfo.setDataFormatVersion(8);

        AudioProject audioProject = createAudioProject(projectInfo);
        audioProject.getProjectPreferences().setClickToneEnabled(true);

        return audioProject;
    }

    public AudioProject createAudioProject(ProjectInfoDto projectInfoDto) {
        ProjectInfo projectInfo = projectInfoFactory.createProjectInfo(projectInfoDto);
        return createAudioProject(projectInfo);
    }

    public AudioProject createAudioProject(ProjectInfo projectInfo) {
        // Set before the injectory runs, so ProjectContext, which factories such as
        // RemotePartFactory receive, already holds this project's id while the project is built.
        projectContext.setProjectId(projectInfo.getProjectId());
        AudioProject audioProject = injectory.createAudioProject(projectInfo);
        String location = preferencesStore.getProjectsDirectory();
        // For example, a projects directory of /home/u/projects and a project id of p1 give
        // /home/u/projects/p1.
        Path projectsPath = Paths.get(location, projectInfo.getId());
        audioProject.setLocation(projectsPath);
        String currentUserId = this.profileControl.getCurrentUserId();
        audioProject.setLocalUserId(currentUserId);
        return audioProject;
    }
}
