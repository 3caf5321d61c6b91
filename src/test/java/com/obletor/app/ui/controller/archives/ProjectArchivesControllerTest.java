/*
 * Checks the project archives window on a fresh empty project. One part, one audio track and one
 * arrangement are archived, and the modal archives view must then list all three by label. The
 * buttons in each item's row then restore the track and permanently delete the part and the
 * arrangement. Each test gets a new program over its own temporary data directory. Teardown closes
 * windows first, then shuts the project store, then the program.
 */
package com.obletor.app.ui.controller.archives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.control.ProjectControl;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.core.dto.project.TimingDto;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectArchivesControllerTest {

    @TempDir
    Path dataDir;

    private TestProgram program;

    @BeforeEach
    void openEmptyProject() throws Exception {
        program = new TestProgram(dataDir).startProjects();
        TestFx.givePrimaryStage(program);
        // The empty project is created on the FX thread. It already holds a default part, which is
        // why the part list later ends as just Part 1.
        TestFx.run(() -> program.get(ProjectLoader.class).createEmptyProject());
    }

    @AfterEach
    void stop() throws Exception {
        TestFx.closeWindows();
        program.get(ProjectStore.class).shutdown();
        program.close();
    }

    @Test
    void deletedPartsTracksAndArrangementsAreListedRestoredOrDeletedForGood() throws Exception {
        AudioProject project = program.get(ProjectControl.class).getCurrentProject();
        OwnerPart bridge = project.getOwnerParts().createPart("Bridge", TimingDto.build(100, 3, 4));
        OwnerAudioTrack guitar = project.getOwnerTracks().createAudioTrack("Guitar", List.of(), List.of());
        OwnerArrangement demo = project.getOwnerArrangements().createOwnerArrangement();
        demo.setName("Demo");
        // All three archive flags are set together on the FX thread before the view opens, so the
        // view starts with all three items in it.
        TestFx.run(() -> {
            bridge.setArchived(true);
            guitar.setArchived(true);
            demo.setArchived(true);
        });

        Parent archives = TestFx.call(() -> {
            var view = program.get(SystemViewLoader.class).<Parent, ProjectArchivesController>loadFxmlModal(
                    "/fxml/archives/ProjectArchives.fxml");
            view.show();
            // applyCss runs before the root is returned so the style-class lookups below can reach
            // the nodes the view's controls build.
            view.getRoot().applyCss();
            return view.getRoot();
        });
        Set<String> listed = archives.lookupAll(".label").stream().map(l -> ((Label) l).getText())
                .collect(Collectors.toSet());
        // containsAll is used because other labels in the window are in the set too. The whole set
        // is printed when the check fails.
        assertTrue(listed.containsAll(Set.of("Bridge", "Guitar", "Demo")), listed.toString());

        // All three buttons fire in one FX task. row looks each item up afresh, so a row that an
        // earlier click removed is not reused.
        TestFx.run(() -> {
            TestFx.button(row(archives, "Guitar"), "Restore").fire();
            TestFx.button(row(archives, "Bridge"), "Delete Permanently").fire();
            TestFx.button(row(archives, "Demo"), "Delete Permanently").fire();
        });

        assertFalse(guitar.isArchived());
        // Only the project's default part is left once Bridge is deleted for good.
        assertEquals(List.of("Part 1"), project.getOwnerParts().getParts().stream().map(OwnerPart::getName).toList());
        assertTrue(project.getOwnerArrangements().getArrangementList().isEmpty());
    }

    /**
     * Returns the parent of the first label whose text equals name exactly, taken as that item's
     * row. orElseThrow fails the test when no label matches, for example after the item has left
     * the view.
     */
    private static Parent row(Parent root, String name) {
        return root.lookupAll(".label").stream()
                .filter(l -> name.equals(((Label) l).getText()))
                .map(l -> l.getParent()).findFirst().orElseThrow();
    }
}
