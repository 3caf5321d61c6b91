/*
 * Checks what a user does with takes on an audio track: stepping between takes, renaming, keeping,
 * and copying a take to another part. Setup records two identical takes on a new track in the
 * project's first part. Each test then acts on the track's view or on a copy window and checks the
 * live model. Most tests also check a reopened project, which proves the change was saved.
 */
package com.obletor.app.ui.controller.takes;

import static com.obletor.app.main.TestFx.await;
import static com.obletor.app.main.TestFx.call;
import static com.obletor.app.main.TestFx.isShowing;
import static com.obletor.app.main.TestFx.labeled;
import static com.obletor.app.main.TestFx.node;
import static com.obletor.app.main.TestFx.openWindow;
import static com.obletor.app.main.TestFx.press;
import static com.obletor.app.main.TestFx.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.main.TestProject;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.core.dto.project.TimingDto;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TakeJobsTest {

    @TempDir
    Path dataDir;

    private TestProject program;
    private OwnerPart part;
    private OwnerAudioTrack track;
    private Parent trackView;

    @BeforeEach
    void recordTwoTakesOnATrack() {
        program = new TestProject(dataDir);
        part = program.project().getOwnerParts().getParts().get(0);
        run(() -> {
            track = program.project().getOwnerTracks().createAudioTrack("Guitar", List.of("Input 1"), List.of("Output 1", "Output 2"));
            // Each capture passes a single recorded buffer, although the track has two outputs.
            track.captureTake(part.getId(), new RecordBuffer[] { recorded() });
            track.captureTake(part.getId(), new RecordBuffer[] { recorded() });
        });
        trackView = node(program.tracks(), track.getId());
        // After the second capture, the view is only known to have caught up when the current take
        // name reads Take 2. Tests start from there.
        await(() -> "Take 2".equals(((TextField) trackView.lookup("#currentTakeName")).getText()));
    }

    @AfterEach
    void close() {
        program.close();
    }

    @Test
    void previousAndNextTakeChangeTheCurrentTake() {
        // The first press is awaited through the counter label, which reads position over count
        // (1/2). Later presses are checked only through the model.
        press(trackView, "<");
        await(() -> "1/2".equals(((Labeled) trackView.lookup("#takeNumberOfCount")).getText()));
        assertEquals("Take 1", trackPart().getCurrentTake().getName());
        press(trackView, ">");
        assertEquals("Take 2", trackPart().getCurrentTake().getName());
        press(trackView, "<");

        // Reopening checks the take left current by the final previous press, not the middle
        // state.
        assertEquals("Take 1", program.reopen().getOwnerTracks().getAudioTrack(track.getId())
                .getTrackPartByPartId(part.getId()).getCurrentTake().getName());
    }

    @Test
    void currentTakeIsRenamedFromTheTrack() {
        // Setting the text alone, with no confirm step, is enough for the new name to reach the
        // saved project.
        run(() -> ((TextField) trackView.lookup("#currentTakeName")).setText("Best solo"));

        assertEquals("Best solo", program.reopen().getOwnerTracks().getAudioTrack(track.getId())
                .getTrackPartByPartId(part.getId()).getCurrentTake().getName());
    }

    @Test
    void keepSharesTheCurrentTake() {
        // Firing the keep toggle marks the current take as shared, both in memory and after
        // reopening.
        run(() -> ((ToggleButton) trackView.lookup("#currentTakeKeep")).fire());

        assertTrue(trackPart().getCurrentTake().isShared());
        assertTrue(program.reopen().getOwnerTracks().getAudioTrack(track.getId())
                .getTrackPartByPartId(part.getId()).getCurrentTake().isShared());
    }

    @Test
    void takeIsCopiedToAnotherPartOfTheSameTiming() {
        // Verse gets the same timing arguments as the setup part (120, 4, 2), which is the case
        // the copy view accepts.
        OwnerPart verse = call(() -> program.project().getOwnerParts().createPart("Verse", TimingDto.build(120, 4, 2)));
        OwnerAudioTake take = trackPart().getCurrentTake();

        Parent copyTake = openWindow(() -> program.get(ProjectViewLoader.class).loadTakeCopyView(take));
        // Index 0 is taken to be Verse, the only part other than the take's own.
        run(() -> ((ComboBox<?>) copyTake.lookup("#selectedPart")).getSelectionModel().select(0));
        press(copyTake, "Copy");

        OwnerAudioTake copy = track.getTrackPartByPartId(verse.getId()).getCurrentTake();
        // Every recorded sample is 0.25f, so equal first floats show that the audio data came
        // across. The reopened Verse must hold exactly one take, the copy.
        assertEquals(take.getAudioBuffer(0).getFloat(0), copy.getAudioBuffer(0).getFloat(0));
        assertEquals(1, program.reopen().getOwnerTracks().getAudioTrack(track.getId())
                .getTrackPartByPartId(verse.getId()).getTakes().size());
    }

    @Test
    void takeCopyIsRefusedWithoutAnotherPartOrWhenTheTimingDiffers() {
        OwnerAudioTake take = trackPart().getCurrentTake();
        // With the project's single part, the view shows the no-other-part notice. Pressing Copy
        // then opens a refusal dialog instead of copying.
        Parent noOtherPart = openWindow(() -> program.get(ProjectViewLoader.class).loadTakeCopyView(take));
        assertTrue(call(() -> labeled(noOtherPart, "There is no other part to copy the take to.").isVisible()));
        Parent refusal = openWindow(() -> ((Button) labeled(noOtherPart, "Copy")).fire());
        assertEquals("No Part Selected", ((DialogPane) refusal).getContentText());
        press(refusal, "OK");
        press(noOtherPart, "Cancel");

        // Slow differs from the take's timing only in the first argument, 90 against 120, which
        // the mismatch label calls tempo.
        run(() -> program.project().getOwnerParts().createPart("Slow", TimingDto.build(90, 4, 2)));
        Parent otherTiming = openWindow(() -> program.get(ProjectViewLoader.class).loadTakeCopyView(take));
        Node mismatch = call(() -> labeled(otherTiming, "The selected part has a different tempo or beats per measure than the take."));
        assertFalse(call(mismatch::isVisible));
        // The mismatch label stays hidden until a part is selected. Selecting Slow then shows the
        // label and disables Copy.
        run(() -> ((ComboBox<?>) otherTiming.lookup("#selectedPart")).getSelectionModel().select(0));
        assertTrue(call(mismatch::isVisible));
        assertTrue(call(() -> labeled(otherTiming, "Copy").isDisabled()));
        // Counting the parts that have any takes proves that no copy was made: only the original
        // part has takes, giving 1.
        assertEquals(1, program.project().getOwnerParts().getParts().stream()
                .filter(p -> !track.getTrackPartByPartId(p.getId()).getTakes().isEmpty()).count());
        assertTrue(isShowing(otherTiming));
    }

    private OwnerAudioTrackPart trackPart() {
        return track.getTrackPartByPartId(part.getId());
    }

    private static RecordBuffer recorded() {
        // Worked out: 8 beats at 120 a minute take 4 seconds, 4 × 44100 = 176400 samples, plus 128
        // gives 176528.
        int samples = 4 * 44100 + 128; // two measures of four beats at 120 beats a minute, and the crossfade
        // Each float takes 4 bytes, so the buffer holds exactly the samples that the loop fills.
        RecordBuffer recorded = new RecordBuffer(ByteBuffer.allocate(4 * samples));
        for (int i = 0; i < samples; i++) {
            recorded.putFloat(0.25f);
        }
        return recorded;
    }
}
