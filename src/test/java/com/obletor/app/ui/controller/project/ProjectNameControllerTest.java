/*
 * Checks that typing in the project name field of ProjectName.fxml renames the current project in
 * three places: the ProjectControl name property, the project list in ProjectStore and the stored
 * project file. An empty project is created on the JavaFX thread before the test, and the store is
 * shut down before the program closes. The text is set straight into the field with no confirm
 * step, so the view has to pass each edit to the project itself.
 */
package com.obletor.app.ui.controller.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import javafx.scene.Parent;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectNameControllerTest {

    @TempDir
    Path dataDir;

    private TestProgram program;

    @BeforeEach
    void openEmptyProject() throws Exception {
        program = new TestProgram(dataDir).startProjects();
        TestFx.run(() -> program.get(ProjectLoader.class).createEmptyProject());
    }

    @AfterEach
    void stop() throws Exception {
        program.get(ProjectStore.class).shutdown();
        program.close();
    }

    @Test
    void renamedProjectGivesTheWindowTitleAndTheSavedProjectItsName() throws Exception {
        ProjectControl projectControl = program.get(ProjectControl.class);
        TestFx.run(() -> {
            Parent view = program.get(SystemViewLoader.class).<Parent, ProjectNameController>loadFxmlView("/fxml/project/ProjectName.fxml").getRoot();
            // The field is found by its id and must be editable, as a read-only field could not
            // take a rename.
            TextField name = TestFx.node(view, "projectName");
            assertTrue(name.isEditable());
            name.setText("Road Song");
        });

        // the main window's title is bound to this name
        assertEquals("Road Song", projectControl.projectName().get());
        // The project is stored before the list and the file are read, as both are checked for the
        // new name; the file check looks for the name inside quotes.
        program.get(ProjectLoader.class).storeCurrentProject();
        AudioProject project = projectControl.getCurrentProject();
        // get(0) is the renamed project because it is the only project in this data directory.
        assertEquals("Road Song", program.get(ProjectStore.class).listProjects().get(0).getName());
        assertTrue(Files.readString(program.get(ProjectStore.class).getProjectPath(project)).contains("\"Road Song\""));
    }
}
