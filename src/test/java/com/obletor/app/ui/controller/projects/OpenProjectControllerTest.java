/*
 * Creates a project named Song with an audio track, one take and a one-step arrangement, stores
 * it, and makes a new empty project current so that Song is no longer open. After clearing the
 * store's cache it opens the project list, checks the current empty project is not offered, and
 * clicks the Song entry. ProjectControl must then hold Song with the same track name, take id and
 * arrangement size, and preferences must name it as the last opened project.
 */
package com.obletor.app.ui.controller.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.view.loader.SystemViewLoader;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenProjectControllerTest {

    @TempDir
    Path dataDir;

    private TestProgram program;

    @BeforeEach
    void startStorage() throws Exception {
        program = new TestProgram(dataDir).startProjects();
        // The primary stage is given so the modal project list has a window to belong to.
        TestFx.givePrimaryStage(program);
    }

    @AfterEach
    void stop() throws Exception {
        TestFx.closeWindows();
        program.get(ProjectStore.class).shutdown();
        program.close();
    }

    @Test
    void clickedProjectOpensWithItsTracksTakesAndArrangementsAndIsRememberedAsLastOpened() throws Exception {
        ProjectLoader projectLoader = program.get(ProjectLoader.class);
        ProjectControl projectControl = program.get(ProjectControl.class);
        // All model changes and both createEmptyProject calls run on the JavaFX thread; the
        // returned Song is kept to compare ids after it is opened again.
        AudioProject song = TestFx.call(() -> {
            projectLoader.createEmptyProject();
            AudioProject project = projectControl.getCurrentProject();
            project.getProjectInfo().setName("Song");
            OwnerPart part = project.getOwnerParts().getParts().get(0);
            OwnerAudioTrack track = project.getOwnerTracks().createAudioTrack("Guitar", List.of(), List.of());
            // Only the take's id is checked later, not its content, so a small buffer is enough.
            track.captureTake(part.getId(), new RecordBuffer[] { new RecordBuffer(ByteBuffer.allocate(400)) });
            project.getOwnerArrangements().createOwnerArrangement().addStep().setPartId(part.getId());
            projectLoader.storeCurrentProject();
            // A second empty project replaces Song as current, which is why Song is offered in the
            // list and Empty Project is not.
            projectLoader.createEmptyProject();
            return project;
        });
        // The take id is read from the object in memory before the cache is cleared, to compare
        // with the take loaded again.
        String takeId = song.getOwnerTracks().getAudioTracks().get(0).getTrackParts().get(0).getCurrentTake().getId();
        // The cache is cleared so that opening Song below goes through the store rather than
        // through anything cached.
        program.get(ProjectStore.class).clearCache();

        Parent list = TestFx.call(() -> {
            var view = program.get(SystemViewLoader.class)
                    .<Parent, OpenProjectController>loadFxmlModal("/fxml/projects/OpenProject.fxml");
            view.show();
            view.getRoot().applyCss();
            return view.getRoot();
        });
        // The clickable entry is the parent of the label showing the name; orElseThrow fails the
        // test if Song is not listed.
        Node summary = TestFx.call(() -> list.lookupAll(".label").stream()
                .filter(l -> "Song".equals(((Label) l).getText())).findFirst().orElseThrow().getParent());
        // the open project itself is not offered
        assertTrue(list.lookupAll(".label").stream().noneMatch(l -> "Empty Project".equals(((Label) l).getText())));
        // A primary single click at point 0,0 is fired straight at that entry, with no real mouse
        // involved.
        TestFx.run(() -> Event.fireEvent(summary, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
        // settle lets the load started by the click finish before the current project is read.
        TestFx.settle();

        AudioProject opened = projectControl.getCurrentProject();
        assertEquals(song.getProjectId(), opened.getProjectId());
        OwnerAudioTrack track = opened.getOwnerTracks().getAudioTracks().get(0);
        assertEquals("Guitar", track.getName());
        assertEquals(takeId, track.getTrackParts().get(0).getCurrentTake().getId());
        assertEquals(1, opened.getOwnerArrangements().getArrangementList().get(0).getSteps().size());
        assertEquals(song.getProjectId(), program.get(PreferencesStore.class).getLastOpenedProjectId());
    }
}
