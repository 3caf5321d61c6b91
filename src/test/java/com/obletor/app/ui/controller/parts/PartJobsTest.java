/*
 * Drives the part dialogs of a TestProject, which starts with one part, through the windows they
 * open, then checks the live sequencer and the project read back by reopen. Adding previews the
 * new timing while playing and makes the new part the next to play; editing a part with takes
 * shows a warning first. Copying keeps the shared flag of a take when asked; deleting archives a
 * part and removes its row unless an arrangement still uses it. Clicking a row makes its part the
 * next one, and recordTake supplies a take sized to the first part.
 */
package com.obletor.app.ui.controller.parts;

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
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.main.TestProject;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.core.dto.project.TimingDto;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PartJobsTest {

    @TempDir
    Path dataDir;

    private TestProject program;
    private OwnerPart part;

    @BeforeEach
    void openNewProject() {
        program = new TestProject(dataDir);
        // part is the project's first part, present before any test adds another.
        part = program.project().getOwnerParts().getParts().get(0);
    }

    @AfterEach
    void close() {
        program.close();
    }

    @Test
    void addPartPreviewsTheClickAndCreatesThePartToPlayNext() {
        // openWindow runs the action and hands back the root of the window it opens, so the
        // dialog's controls are looked up from that root.
        Parent createPart = openWindow(() -> ((Button) labeled(program.sequencer(), "Add Part...")).fire());
        run(() -> {
            ((TextField) createPart.lookup("#name")).setText("Chorus");
            ((Slider) createPart.lookup("#tempoSlider")).setValue(100);
            ((Slider) createPart.lookup("#beatsSlider")).setValue(3);
            ((Slider) createPart.lookup("#measuresSlider")).setValue(4);
            ((ChoiceBox<Integer>) createPart.lookup("#leadInMeasuresChoice")).setValue(1);
            ((ChoiceBox<Integer>) createPart.lookup("#tailMeasuresChoice")).setValue(2);
        });
        // Setting the sliders starts a preview before Create is pressed: playback runs and the
        // sequencer's next part already carries the slider timing, which beats == 3 confirms.
        await(() -> program.get(RunState.class).isPlaying()
                && program.get(PartModeSequencer.class).getNextPart().getTiming().getBeats() == 3);
        assertEquals(100, program.get(PartModeSequencer.class).getNextPart().getTiming().getTempo());
        press(createPart, "Create");

        // The created part is second in the list, index 1, and takes the preview's place as the
        // next part.
        OwnerPart chorus = program.project().getOwnerParts().getParts().get(1);
        assertEquals(chorus, program.get(PartModeSequencer.class).getNextPart());
        await(() -> node(program.sequencer(), chorus.getId()) != null);
        // reopen reads the project back from storage, so this proves the timing was saved; the
        // list order is tempo, beats, measures, lead-in and tail.
        TimingDto saved = program.reopen().getOwnerParts().getPart(chorus.getId()).getTiming();
        assertEquals(List.of(100, 3, 4, 1, 2),
                List.of(saved.getTempo(), saved.getBeats(), saved.getMeasures(), saved.getLeadIn(), saved.getTail()));
    }

    @Test
    void editPartWarnsThatTakesExistAndSavesNameAndTiming() {
        // A take has to exist first, as the warning checked below is about a part that has takes.
        recordTake();
        Parent updatePart = openWindow(() -> program.get(ProjectViewLoader.class).loadEditView(part));
        // Focusing the tempo slider is what raises the warning window in this test.
        Parent warning = openWindow(() -> updatePart.lookup("#tempoSlider").requestFocus());
        // The message is matched only by its start, so the rest of its wording can change without
        // failing the test.
        assertTrue(call(() -> warning.lookupAll("*").stream().anyMatch(n -> n instanceof javafx.scene.control.Label l
                && l.getText().startsWith("This part has takes."))));
        press(warning, "OK");
        run(() -> {
            ((TextField) updatePart.lookup("#name")).setText("Intro");
            ((Slider) updatePart.lookup("#tempoSlider")).setValue(90);
        });
        press(updatePart, "Save");

        OwnerPart saved = program.reopen().getOwnerParts().getPart(part.getId());
        assertEquals("Intro", saved.getName());
        assertEquals(90, saved.getTiming().getTempo());
    }

    @Test
    void copyPartMakesANewPartWithItsTakes() {
        OwnerAudioTrack track = recordTake();
        // The take is marked shared so the copy dialog has a shared take to carry over.
        run(() -> track.getTrackPartByPartId(part.getId()).getCurrentTake().setShared(true));

        Parent copyPart = openWindow(() -> program.get(ProjectViewLoader.class).loadPartCopyView(part));
        // With copyShareStatus selected the copy's take must be shared too; the copy is named with
        // " (Copy)" appended and keeps the measures of the part.
        run(() -> ((CheckBox) copyPart.lookup("#copyShareStatus")).setSelected(true));
        press(copyPart, "Copy");

        AudioProject reopened = program.reopen();
        OwnerPart copy = reopened.getOwnerParts().getParts().get(1);
        assertEquals("Part 1 (Copy)", copy.getName());
        assertEquals(part.getTiming().getMeasures(), copy.getTiming().getMeasures());
        assertTrue(reopened.getOwnerTracks().getAudioTrack(track.getId())
                .getTrackPartByPartId(copy.getId()).getCurrentTake().isShared());
    }

    @Test
    void deletedPartLeavesThePartsAndIsArchived() {
        // A second part is made so that deleting it leaves Part 1 in place, and its row must be in
        // the sequencer before the dialog opens so its removal can be seen.
        OwnerPart verse = call(() -> program.project().getOwnerParts().createPart("Verse", TimingDto.build(120, 4, 2)));
        await(() -> node(program.sequencer(), verse.getId()) != null);

        Parent deletePart = openWindow(() -> program.get(ProjectViewLoader.class).loadPartDeleteView(verse));
        press(deletePart, "Delete");

        await(() -> node(program.sequencer(), verse.getId()) == null);
        // The part is archived, not removed: its row goes but reopen still finds it, with
        // isArchived true.
        assertTrue(program.reopen().getOwnerParts().getPart(verse.getId()).isArchived());
    }

    @Test
    void clickedPartPlaysNext() {
        // Verse's timing differs from Part 1, and Part 1 is made the next part first, so the click
        // has to change it.
        OwnerPart verse = call(() -> program.project().getOwnerParts().createPart("Verse", TimingDto.build(90, 3, 4)));
        run(() -> program.get(PartModeSequencer.class).setNextPart(part));
        await(() -> node(program.sequencer(), verse.getId()) != null);
        Node verseRow = ((Parent) node(program.sequencer(), verse.getId())).lookup("#partPane");

        // A primary single click at local point 5,5 is fired straight at the row's partPane, with
        // the primary button down and still since the press, so no real mouse is needed.
        run(() -> Event.fireEvent(verseRow, new MouseEvent(MouseEvent.MOUSE_CLICKED, 5, 5, 5, 5,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));

        assertEquals(verse, program.get(PartModeSequencer.class).getNextPart());
        // The selected style class is set later than the next part, so it is awaited while the
        // next part is checked at once.
        await(() -> verseRow.getStyleClass().contains(PartSelectedState.SELECTED.getStyle()));
    }

    @Test
    void deleteIsRefusedWhileAnArrangementUsesThePart() {
        run(() -> {
            OwnerArrangement arrangement = program.project().getOwnerArrangements().createOwnerArrangement();
            // An arrangement step pointing at Part 1 is what blocks its deletion.
            arrangement.addStep().setPartId(part.getId());
        });

        Parent deletePart = openWindow(() -> program.get(ProjectViewLoader.class).loadPartDeleteView(part));

        // The dialog opens with the refusal and a hidden Delete button, leaving Cancel as the only
        // way out; reopen then shows the part was not archived.
        assertEquals("Cannot delete part 'Part 1' while being used by an arrangement.",
                call(() -> ((javafx.scene.control.Label) deletePart.lookup("#message")).getText()));
        assertFalse(call(() -> labeled(deletePart, "Delete").isVisible()));
        press(deletePart, "Cancel");
        await(() -> !isShowing(deletePart));
        assertFalse(program.reopen().getOwnerParts().getPart(part.getId()).isArchived());
    }

    /**
     * Creates an audio track with one input and two outputs and records one buffer into the first
     * part, on the JavaFX thread through call, returning the track for further changes.
     */
    private OwnerAudioTrack recordTake() {
        return call(() -> {
            OwnerAudioTrack track = program.project().getOwnerTracks()
                    .createAudioTrack("Guitar", List.of("Input 1"), List.of("Output 1", "Output 2"));
            int samples = 4 * 44100 + 128; // two measures of four beats at 120 beats a minute, and the crossfade
            RecordBuffer recorded = new RecordBuffer(ByteBuffer.allocate(4 * samples));
            track.captureTake(part.getId(), new RecordBuffer[] { recorded });
            return track;
        });
    }
}
