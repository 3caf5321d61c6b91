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
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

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
    void unkeptTakesAreListedAndTheSelectedOnesDeleted() throws Exception {
        AudioProject project = program.get(ProjectControl.class).getCurrentProject();
        OwnerPart part = project.getOwnerParts().getParts().get(0);
        OwnerAudioTrackPart trackPart = TestFx.call(() -> {
            var track = project.getOwnerTracks().createAudioTrack("Guitar", List.of(), List.of());
            for (int take = 0; take < 3; take++) {
                track.captureTake(part.getId(), new RecordBuffer[] { new RecordBuffer(ByteBuffer.allocate(400)) });
            }
            return track.getTrackPartByPartId(part.getId());
        });
        List<OwnerAudioTake> takes = trackPart.getTakes();
        takes.get(0).setShared(true);

        List<CheckBox> listed = TestFx.call(() -> {
            var view = program.get(ProjectViewLoader.class).loadProjectCleanupView(project);
            view.show();
            Parent root = view.getRoot();
            root.applyCss();
            return root.lookupAll(".check-box").stream().map(CheckBox.class::cast).toList();
        });
        assertEquals(2, listed.size());

        TestFx.run(() -> {
            listed.get(0).setSelected(true);
            listed.get(1).setSelected(false);
            TestFx.button(listed.get(0).getScene().getRoot(), "Delete Selected").fire();
        });

        assertEquals(List.of(takes.get(0), takes.get(2)), trackPart.getTakes());
    }
}
