/*
 * Builds an empty project with a second part named Chorus, an audio track Guitar holding one
 * recorded take, and a MIDI track Keys. It then shows the Overview view in a 1000 by 400 stage and
 * checks the grid it draws. The labels must include the project name, both parts and both tracks,
 * and exactly two AudioAnimationPane nodes must be present. Zoom is checked by firing the + and -
 * buttons and comparing the width of the Part 1 label's parent before, between and after.
 */
package com.obletor.app.ui.controller.overview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.core.dto.project.TimingDto;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OverviewProjectGridControllerTest {

    @TempDir
    Path dataDir;

    private TestProgram program;

    @BeforeEach
    void openProjectWithTwoPartsAndTwoTracks() throws Exception {
        program = new TestProgram(dataDir).startProjects();
        TestFx.run(() -> {
            program.get(ProjectLoader.class).createEmptyProject();
            AudioProject project = program.get(ProjectControl.class).getCurrentProject();
            // TimingDto.build(120, 4, 2) gives two measures of four beats at 120 a minute: 8 beats
            // of half a second, so 4 s, which is what the take buffer below is sized from.
            project.getOwnerParts().createPart("Chorus", TimingDto.build(120, 4, 2));
            // a recorded take is the part (4 s) plus the crossfade
            project.getOwnerTracks().createAudioTrack("Guitar", List.of(), List.of()).captureTake(
                    project.getOwnerParts().getParts().get(0).getId(),
                    new RecordBuffer[] { new RecordBuffer(ByteBuffer.allocate(4 * (4 * 44100 + 128))) });
            project.getOwnerTracks().createMidiTrack("Keys", List.of());
        });
    }

    @AfterEach
    void stop() throws Exception {
        TestFx.closeWindows();
        program.get(ProjectStore.class).shutdown();
        program.close();
    }

    @Test
    void gridShowsPartsByTracksWithTheirTakesAndZoomsInAndOut() throws Exception {
        Parent overview = TestFx.call(() -> {
            Parent root = program.get(SystemViewLoader.class).<Parent, OverviewController>loadFxmlView(
                    "/fxml/overview/Overview.fxml").getRoot();
            Stage stage = new Stage();
            stage.setScene(new Scene(root, 1000, 400));
            stage.show();
            // CSS and layout are applied before returning so that the controls' skins, labels and
            // sizes exist when the test first reads them.
            root.applyCss();
            root.layout();
            return root;
        });

        Set<String> labels = overview.lookupAll(".label").stream().map(l -> ((Label) l).getText())
                .collect(Collectors.toSet());
        assertTrue(labels.containsAll(Set.of("Empty Project", "Part 1", "Chorus", "Guitar", "Keys")), labels.toString());
        // The count of 2 is fixed by this setup, so any change to what the grid draws for a part
        // or a track changes it.
        assertEquals(2, overview.lookupAll("*").stream().filter(n -> n instanceof AudioAnimationPane).count());

        // Zoom is judged on the cell holding the Part 1 label, its parent, not on the label text
        // itself.
        double width = partWidth(overview);
        TestFx.run(() -> TestFx.button(overview, "+").fire());
        double zoomedIn = partWidth(overview);
        TestFx.run(() -> TestFx.button(overview, "-").fire());
        assertTrue(zoomedIn > width, zoomedIn + " after " + width);
        // One zoom in followed by one zoom out must give back the first width within 0.5, so + and
        // - have to undo each other up to rounding.
        assertEquals(width, partWidth(overview), 0.5);
    }

    /**
     * CSS and layout are applied again on the JavaFX thread before measuring, because a zoom
     * changes sizes only at the next layout pass; orElseThrow fails the test if no Part 1 label
     * exists.
     */
    private static double partWidth(Parent overview) throws Exception {
        return TestFx.call(() -> {
            overview.applyCss();
            overview.layout();
            return overview.lookupAll(".label").stream().filter(l -> "Part 1".equals(((Label) l).getText()))
                    .findFirst().orElseThrow().getParent().getBoundsInParent().getWidth();
        });
    }
}
