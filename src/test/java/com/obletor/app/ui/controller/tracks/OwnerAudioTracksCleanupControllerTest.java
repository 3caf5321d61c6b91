/*
 * Checks that the project cleanup view lists only takes that are not kept, with audio and MIDI
 * takes in separate lists, and that its delete button removes exactly the checked ones. Setup
 * starts the project services, hands the primary stage to the UI helpers and creates an empty
 * project. Teardown closes windows before shutting down the store and the program.
 */
package com.obletor.app.ui.controller.tracks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.core.dto.project.MidiNoteDto;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.CheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OwnerAudioTracksCleanupControllerTest {

    @TempDir
    Path dataDir;

    private TestProgram program;

    @BeforeEach
    void openEmptyProject() throws Exception {
        program = new TestProgram(dataDir).startProjects();
        TestFx.givePrimaryStage(program);
        TestFx.run(() -> program.get(ProjectLoader.class).createEmptyProject());
    }

    @AfterEach
    void stop() throws Exception {
        TestFx.closeWindows();
        program.get(ProjectStore.class).shutdown();
        program.close();
    }

    @Test
    void unkeptAudioAndMidiTakesAreListedUnderTheirHeadingsAndTheSelectedOnesDeleted() throws Exception {
        AudioProject project = program.get(ProjectControl.class).getCurrentProject();
        OwnerPart part = project.getOwnerParts().getParts().get(0);
        OwnerAudioTrackPart trackPart = TestFx.call(() -> {
            var track = project.getOwnerTracks().createAudioTrack("Guitar", List.of(), List.of());
            for (int take = 0; take < 3; take++) {
                // Three audio takes with 400-byte buffers are captured. The content does not
                // matter, only the number of takes.
                track.captureTake(part.getId(), new RecordBuffer[] { new RecordBuffer(ByteBuffer.allocate(400)) });
            }
            return track.getTrackPartByPartId(part.getId());
        });
        OwnerMidiTrackPart midiTrackPart = TestFx.call(() -> {
            var midiPart = project.getOwnerTracks().createMidiTrack("Keys", List.of()).getTrackPartByPartId(part.getId());
            // A MIDI take comes from adding one note in the editor and capturing the editor as a
            // take.
            midiPart.editCurrentTake().addNote(MidiNoteDto.builder()
                    .key(69).velocity(120).measure(0).beat(0).start(0).duration(960).build());
            midiPart.captureMidiTakeFromEditor();
            return midiPart;
        });
        List<OwnerAudioTake> takes = trackPart.getTakes();
        // Sharing take 0 is what keeps it out of the list, so the view should show 2 of the 3
        // audio takes.
        takes.get(0).setShared(true);

        List<List<CheckBox>> listed = TestFx.call(() -> {
            var view = program.get(ProjectViewLoader.class).loadProjectCleanupView(project);
            view.show();
            Parent root = view.getRoot();
            // CSS is applied before the lookups, so nodes that control skins hold are in the scene
            // graph when lookupAll searches by the check-box style class.
            root.applyCss();
            return List.of("#audioTakeListVBox", "#midiTakeListVBox").stream()
                    .map(list -> root.lookup(list).lookupAll(".check-box").stream().map(CheckBox.class::cast).toList())
                    .toList();
        });
        List<CheckBox> audioListed = listed.get(0);
        List<CheckBox> midiListed = listed.get(1);
        assertEquals(2, audioListed.size());
        assertEquals(1, midiListed.size());

        TestFx.run(() -> {
            // Checkbox 0 is assumed to be take 1 and checkbox 1 take 2, because the shared take 0
            // is not listed. Deleting the selected ones must then leave takes 0 and 2.
            audioListed.get(0).setSelected(true);
            audioListed.get(1).setSelected(false);
            midiListed.get(0).setSelected(true);
            TestFx.button(audioListed.get(0).getScene().getRoot(), "Delete Selected").fire();
        });

        // The expected list is built from the list read before deletion and compared with a fresh
        // read, so it checks the order and identity of what remains.
        assertEquals(List.of(takes.get(0), takes.get(2)), trackPart.getTakes());
        assertEquals(List.of(), midiTrackPart.getTakes());
    }
}
