/*
 * Checks track jobs started from the project toolbar, the track views and the edit and delete
 * windows. Each test works on a new project and its tracks view. It asserts on the live model and
 * then on a reopened project, which proves the change was saved.
 */
package com.obletor.app.ui.controller.tracks;

import static com.obletor.app.main.TestFx.node;
import static com.obletor.app.main.TestFx.openWindow;
import static com.obletor.app.main.TestFx.press;
import static com.obletor.app.main.TestFx.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.main.TestProject;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.ui.controller.project.ProjectToolbarController;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackJobsTest {

    @TempDir
    Path dataDir;

    private TestProject program;
    private Parent tracksView;
    private ProjectToolbarController toolbar;

    @BeforeEach
    void openNewProjectWithItsTracksAndToolbar() {
        program = new TestProject(dataDir);
        toolbar = program.toolbar();
        tracksView = program.tracks();
    }

    @AfterEach
    void close() {
        program.close();
    }

    @Test
    void toolbarAddsMonoStereoAndMidiTracksThatShowAndAreSaved() {
        run(() -> {
            toolbar.addMonoTrack();
            toolbar.addStereoTrack();
            toolbar.addMidiTrack();
        });

        OwnerTracks tracks = program.project().getOwnerTracks();
        List<OwnerAudioTrack> audioTracks = tracks.getAudioTracks();
        assertEquals(1, audioTracks.get(0).getInputs().size());
        assertEquals(2, audioTracks.get(1).getInputs().size());
        // The stereo track, the later of the two audio tracks, is the one armed after the three
        // adds.
        assertTrue(audioTracks.get(1).isArmed());
        OwnerMidiTrack midiTrack = tracks.getMidiTracks().get(0);
        // Every track, audio or MIDI, must have a node in the tracks view, found by its id.
        tracks.getAllTracks().forEach(track -> assertNotNull(node(tracksView, track.getId())));

        // After reopening, the stereo track still has two inputs and the MIDI track keeps its
        // name.
        OwnerTracks reopened = program.reopen().getOwnerTracks();
        assertEquals(2, reopened.getAudioTracks().get(1).getInputs().size());
        assertEquals(midiTrack.getName(), reopened.getMidiTrack(midiTrack.getId()).getName());
    }

    @Test
    void editTrackSavesItsNameAndChannels() {
        run(toolbar::addMonoTrack);
        OwnerAudioTrack track = program.project().getOwnerTracks().getAudioTracks().get(0);

        // The name, first input and first output are set in one step, and Save then stores all
        // three together.
        Parent editTrack = openWindow(() -> program.get(ProjectViewLoader.class).loadEditView(track));
        run(() -> {
            ((TextField) editTrack.lookup("#trackName")).setText("Bass");
            ((ChoiceBox<String>) editTrack.lookup("#input0")).setValue("Input 2");
            ((ChoiceBox<String>) editTrack.lookup("#output0")).setValue("Output 2");
        });
        press(editTrack, "Save");

        OwnerAudioTrack saved = program.reopen().getOwnerTracks().getAudioTrack(track.getId());
        assertEquals("Bass", saved.getName());
        assertEquals(List.of("Input 2"), saved.getInputs());
        assertEquals("Output 2", saved.getOutputs().get(0));
    }

    @Test
    void deletedTrackLeavesTheViewAndIsArchived() {
        run(toolbar::addMidiTrack);
        OwnerMidiTrack track = program.project().getOwnerTracks().getMidiTracks().get(0);

        Parent deleteTrack = openWindow(() -> program.get(ProjectViewLoader.class).loadTrackDeleteView(track));
        press(deleteTrack, "Delete");

        // Delete removes the track's node from the view, but the reopened project still holds the
        // track, marked archived.
        assertNull(node(tracksView, track.getId()));
        assertTrue(program.reopen().getOwnerTracks().getMidiTrack(track.getId()).isArchived());
    }

    @Test
    void levelMuteAndSoloSetOnTheTrackAreSaved() {
        run(toolbar::addStereoTrack);
        OwnerAudioTrack track = program.project().getOwnerTracks().getAudioTracks().get(0);
        Parent trackView = node(tracksView, track.getId());

        // Level, mute and solo are set in one step with no save button; reopening shows level 70,
        // muted and solo.
        run(() -> {
            ((Slider) trackView.lookup("#levelSlider")).setValue(70);
            ((ToggleButton) trackView.lookup("#mute")).fire();
            ((ToggleButton) trackView.lookup("#solo")).fire();
        });

        OwnerAudioTrack saved = program.reopen().getOwnerTracks().getAudioTrack(track.getId());
        assertEquals(70, saved.getLevel());
        assertTrue(saved.isMuted());
        assertTrue(saved.isSolo());
    }

    @Test
    void armingATrackDisarmsTheOthers() {
        run(() -> {
            toolbar.addMonoTrack();
            toolbar.addMonoTrack();
        });
        AudioProject project = program.project();
        OwnerAudioTrack first = project.getOwnerTracks().getAudioTracks().get(0);
        OwnerAudioTrack second = project.getOwnerTracks().getAudioTracks().get(1);
        // Of the two mono tracks, the second one added starts armed.
        assertTrue(second.isArmed());

        Parent firstView = node(tracksView, first.getId());
        // Firing rec on the first track moves the arm to it: the second is disarmed, and the
        // reopened project keeps the first one armed.
        run(() -> ((ToggleButton) firstView.lookup("#rec")).fire());

        assertTrue(first.isArmed());
        assertFalse(second.isArmed());
        assertTrue(program.reopen().getOwnerTracks().getAudioTrack(first.getId()).isArmed());
    }
}
