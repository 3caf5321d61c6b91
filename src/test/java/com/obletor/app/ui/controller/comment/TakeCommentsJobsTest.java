/*
 * Tests the take comments window opened from an audio track's Comments button. Setup records a
 * silent take into the project's first part, waits for the button to show and opens the window.
 * Each test then types into the editor and fires keys or buttons. It checks the window, the
 * comment count label on the track view and the comments stored under the take's id, both live and
 * after reopen().
 */
package com.obletor.app.ui.controller.comment;

import static com.obletor.app.main.TestFx.await;
import static com.obletor.app.main.TestFx.call;
import static com.obletor.app.main.TestFx.isShowing;
import static com.obletor.app.main.TestFx.labeled;
import static com.obletor.app.main.TestFx.node;
import static com.obletor.app.main.TestFx.openWindow;
import static com.obletor.app.main.TestFx.press;
import static com.obletor.app.main.TestFx.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.main.TestProject;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.track.owner.OwnerAudioTrack;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TakeCommentsJobsTest {

    @TempDir
    Path dataDir;

    private TestProject program;
    /**
     * The take whose id keys the comment map that every test checks.
     */
    private OwnerAudioTake take;
    private Parent trackView;
    private Parent comments;

    @BeforeEach
    void openTheCommentsOfARecordedTake() {
        program = new TestProject(dataDir);
        OwnerAudioTrack track = call(() -> {
            OwnerAudioTrack recorded = program.project().getOwnerTracks()
                    .createAudioTrack("Guitar", List.of("Input 1"), List.of("Output 1", "Output 2"));
            int samples = 4 * 44100 + 128; // two measures of four beats at 120 beats a minute, and the crossfade
            // That is 176528 samples; the buffer holds four bytes per sample, 706112 zero bytes,
            // for the track's single input.
            recorded.captureTake(program.project().getOwnerParts().getParts().get(0).getId(),
                    new RecordBuffer[] { new RecordBuffer(ByteBuffer.allocate(4 * samples)) });
            return recorded;
        });
        take = track.getCurrentTakeOptionally().orElseThrow();
        trackView = node(program.tracks(), track.getId());
        // The Comments button is awaited before it is fired, so the window is opened only once the
        // button is visible on the track view.
        await(() -> labeled(trackView, "Comments").isVisible());

        comments = openWindow(() -> ((Button) labeled(trackView, "Comments")).fire());
    }

    @AfterEach
    void close() {
        program.close();
    }

    @Test
    void commentAddedWithEnterShowsAndIsCountedOnTheTrack() {
        assertEquals("Take 1", call(() -> ((Label) comments.lookup("#takeName")).getText()));

        write("Nice groove");
        pressKey(KeyCode.ENTER);

        // Enter posts the comment: the editor is cleared, the text shows in the window, and the
        // track's count label becomes visible with 1.
        assertEquals("", call(() -> editor().getText()));
        assertEquals("Nice groove", call(() -> ((Text) comments.lookup("#commentText")).getText().strip()));
        Label count = node(trackView, "commentCount");
        assertTrue(call(count::isVisible));
        assertEquals("1", call(count::getText));
        assertEquals(1, program.reopen().getProjectComments().getEntityCommentsMap(take.getId()).size());
    }

    @Test
    void ownCommentIsDeleted() {
        write("Too loud");
        pressKey(KeyCode.ENTER);

        // Delete in the comments window removes the comment. The count label hides only later, so
        // that check is awaited.
        press(comments, "Delete");

        assertTrue(program.project().getProjectComments().getEntityCommentsMap(take.getId()).isEmpty());
        await(() -> !node(trackView, "commentCount").isVisible());
        assertTrue(program.reopen().getProjectComments().getEntityCommentsMap(take.getId()).isEmpty());
    }

    @Test
    void closingWithUnsavedTextAsksFirst() {
        write("Half a tho");

        // Closing with text still in the editor opens a confirmation. Cancel keeps the comments
        // window open, and OK closes it without saving the draft.
        Parent confirm = openWindow(() -> ((Button) labeled(comments, "Close")).fire());
        press(confirm, "Cancel");
        assertTrue(isShowing(comments));

        Parent confirmAgain = openWindow(() -> ((Button) labeled(comments, "Close")).fire());
        press(confirmAgain, "OK");
        await(() -> !comments.getScene().getWindow().isShowing());
        assertTrue(program.project().getProjectComments().getEntityCommentsMap(take.getId()).isEmpty());
    }

    private TextArea editor() {
        return (TextArea) comments.lookup("#editComment");
    }

    private void write(String text) {
        run(() -> editor().appendText(text));
    }

    private void pressKey(KeyCode key) {
        // Builds a KEY_PRESSED event with empty character and text and no modifier keys, and fires
        // it straight at the editor on the FX thread without going through focus.
        run(() -> Event.fireEvent(editor(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false)));
    }
}
