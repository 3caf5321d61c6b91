/*
 * Creates and stores an empty project in one TestProgram, closes it, and loads that project by id
 * in a second TestProgram on the same data directory, so the project under test comes from
 * storage. The test adds an audio track, fires the toolbar's Share All button and checks that the
 * project file on disk now holds the track's name.
 */
package com.obletor.app.ui.controller.project;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.control.ProjectControl;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.view.loader.SystemViewLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectToolbarControllerTest {

    @TempDir
    Path dataDir;

    private TestProgram program;

    @BeforeEach
    void openProjectSavedInAnEarlierRun() throws Exception {
        // Only the project id passes from the earlier run to this one; the earlier store is shut
        // down inside the try, before the program closes at its end.
        String projectId;
        try (TestProgram earlier = start()) {
            TestFx.run(() -> earlier.get(ProjectLoader.class).createEmptyProject());
            projectId = earlier.get(ProjectControl.class).getCurrentProjectId();
            earlier.get(ProjectStore.class).shutdown();
        }
        program = start();
        TestFx.run(() -> program.get(ProjectLoader.class).loadProject(projectId));
    }

    /**
     * Each run indexes the project directory after starting, so that a project stored by an
     * earlier run is known when loadProject asks for it by id.
     */
    private TestProgram start() {
        TestProgram started = new TestProgram(dataDir).startProjects();
        started.get(ProjectStore.class).indexProjectDirectory();
        return started;
    }

    @AfterEach
    void stop() throws Exception {
        program.get(ProjectStore.class).shutdown();
        program.close();
    }

    @Test
    void shareAllSavesTheProjectsChanges() throws Exception {
        AudioProject project = program.get(ProjectControl.class).getCurrentProject();
        // The path is taken before the change so the assertion reads the file this project is
        // stored in.
        Path saved = program.get(ProjectStore.class).getProjectPath(project);
        TestFx.run(() -> {
            project.getOwnerTracks().createAudioTrack("Bass", List.of(), List.of());
            ToolBar toolbar = program.get(SystemViewLoader.class)
                    .<ToolBar, ProjectToolbarController>loadFxmlView("/fxml/project/ProjectToolbar.fxml").getRoot();
            // The button is found among the toolbar items by its text; orElseThrow fails the test
            // if no Share All button exists.
            toolbar.getItems().stream().filter(b -> b instanceof Button button && "Share All".equals(button.getText()))
                    .map(Button.class::cast).findFirst().orElseThrow().fire();
        });
        // settle is called so the work started by the button is done before the file is read.
        TestFx.settle();

        assertTrue(Files.readString(saved).contains("\"Bass\""));
    }
}
