/*
 * Starts a program with only its project services and checks project creation and reopening. One
 * test creates an empty project and checks its default part, timing and listed name. The other
 * stores a project and shuts it down the way the program does on exit. It then starts a fresh
 * program on the same data directory and reloads the last project.
 */
package com.obletor.app.storage.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obletor.app.control.ProjectControl;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.core.dto.project.TimingDto;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectLoaderTest {

    @TempDir
    Path dataDir;

    @Test
    void newProjectHasPartOneAt120BpmWithFourBeatsAndTwoMeasures() {
        try (TestProgram program = start()) {
            program.get(ProjectLoader.class).createEmptyProject();

            AudioProject project = program.get(ProjectControl.class).getCurrentProject();
            List<OwnerPart> parts = project.getOwnerParts().getParts();
            // A new project always gets exactly one part named Part 1, timed at 120 bpm with 4
            // beats and 2 measures.
            assertEquals(1, parts.size());
            assertEquals("Part 1", parts.get(0).getName());
            TimingDto timing = parts.get(0).getTiming();
            assertEquals(120, timing.getTempo());
            assertEquals(4, timing.getBeats());
            assertEquals(2, timing.getMeasures());
            // The store lists the new project under the name Empty Project.
            assertEquals("Empty Project", program.get(ProjectStore.class).listProjects().get(0).getName());
        }
    }

    @Test
    void lastOpenedProjectReopensAtTheNextStart() throws Exception {
        String projectId;
        try (TestProgram program = start()) {
            program.get(ProjectLoader.class).createEmptyProject();
            projectId = program.get(ProjectControl.class).getCurrentProjectId();
            // what the storage services do when the program exits
            program.get(ProjectLoader.class).storeCurrentProject();
            program.get(PreferencesStore.class).save();
            program.get(ProjectStore.class).shutdown();
        }

        // The second start uses the same dataDir, so it finds the project, store and preferences
        // written by the first.
        try (TestProgram program = start()) {
            // as at start, on the JavaFX thread, where the reopened project is then synced and saved
            TestFx.start();
            // loadLastProject runs on the JavaFX thread. settle then lets the follow-up work it
            // starts finish before the checks.
            TestFx.run(() -> program.get(ProjectLoader.class).loadLastProject());
            TestFx.settle();

            AudioProject project = program.get(ProjectControl.class).getCurrentProject();
            assertEquals(projectId, project.getProjectId());
            assertEquals("Part 1", project.getOwnerParts().getParts().get(0).getName());
            // The store is shut down before the try block closes the program.
            program.get(ProjectStore.class).shutdown();
        }
    }

    /**
     * Indexing the project directory after start-up lets listProjects and the loaders see projects
     * already on disk.
     */
    private TestProgram start() {
        TestProgram program = new TestProgram(dataDir).startProjects();
        program.get(ProjectStore.class).indexProjectDirectory();
        return program;
    }
}
