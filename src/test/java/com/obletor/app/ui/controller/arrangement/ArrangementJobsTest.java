/*
 * Drives the arrangement tab of the sequencer view through the TestFx helpers and checks both the
 * model and the rendered step views. Each test opens a new TestProject in a temporary directory
 * and selects tab 1, which puts the sequencer in arrangement mode. The test then presses buttons
 * or fires handlers, and most checks reread the project through reopen to confirm the change was
 * saved. The private helpers find step views through their #stepControls children, pick step menu
 * items by their text, and read the arrangement name field.
 */
package com.obletor.app.ui.controller.arrangement;

import static com.obletor.app.main.TestFx.await;
import static com.obletor.app.main.TestFx.call;
import static com.obletor.app.main.TestFx.openWindow;
import static com.obletor.app.main.TestFx.press;
import static com.obletor.app.main.TestFx.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.audio.sequencer.SongModeSequencer;
import com.obletor.app.main.TestProject;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.OwnerArrangementStep;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.ui.custom.dragndrop.VBoxDragPane;
import com.obletor.core.dto.project.TimingDto;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArrangementJobsTest {

    @TempDir
    Path dataDir;

    private TestProject program;
    private Parent sequencer;

    @BeforeEach
    void openNewProjectInArrangementMode() {
        program = new TestProject(dataDir);
        sequencer = program.sequencer();
        // Tab 1 is arrangement mode and tab 0 is parts mode, as the first test asserts.
        run(() -> ((TabPane) sequencer).getSelectionModel().select(1));
    }

    @AfterEach
    void close() {
        program.close();
    }

    @Test
    void tabsSwitchBetweenArrangementAndPartsMode() {
        assertTrue(program.get(Sequencer.class).isArrangementMode());
        run(() -> ((TabPane) sequencer).getSelectionModel().select(0));
        assertTrue(program.get(Sequencer.class).isPartsMode());
    }

    @Test
    void arrangementsAreCreatedPickedAndRenamed() {
        press(sequencer, "New Arrangement");
        press(sequencer, "New Arrangement");
        // The first created arrangement sits at index 0, while the name field shows the one
        // created last.
        OwnerArrangement first = program.project().getOwnerArrangements().getArrangementList().get(0);
        assertEquals("Arrangement 2", shownName().getText());

        // Picking index 0 in the combo box switches the shown name back to the first arrangement.
        run(() -> ((ComboBox<?>) sequencer.lookup("#arrangementComboBox")).getSelectionModel().select(0));
        assertEquals("Arrangement 1", shownName().getText());
        run(() -> shownName().setText("Song"));

        // Looked up by id in the reopened project, so the rename must have been saved.
        assertEquals("Song", program.reopen().getOwnerArrangements().getArrangement(first.getId()).getName());
    }

    @Test
    void addedStepsKeepTheirPartAndRepeatsAndShowWhenReopened() {
        // Verse exists before the arrangement is made, so the step's part picker offers it, at
        // index 1 as the part-id assertion below confirms.
        OwnerPart verse = call(() -> program.project().getOwnerParts().createPart("Verse", TimingDto.build(90, 3, 4)));
        press(sequencer, "New Arrangement");
        press(sequencer, "Add Step");
        press(sequencer, "Add Step");
        List<Node> steps = stepViews();
        run(() -> {
            ((ComboBox<?>) steps.get(1).lookup("#parts")).getSelectionModel().select(1);
            TextField reps = (TextField) steps.get(1).lookup("#reps");
            // Focus enters the reps field before the text changes and then moves to the name
            // field, the way a user edit ends.
            reps.requestFocus();
            reps.setText("3");
            shownName().requestFocus();
        });

        // Step 1 is the second added step, the one edited above.
        OwnerArrangementStep saved = program.reopen().getOwnerArrangements().getArrangementList().get(0).getStep(1);
        assertEquals(verse.getId(), saved.getPartId());
        assertEquals(3, saved.getReps());
        await(() -> stepViews().size() == 2);
        // The reopened view must show the saved part by name in the picker.
        assertEquals("Verse", call(() -> ((ComboBox<?>) stepViews().get(1).lookup("#parts")).getValue().toString()));
    }

    @Test
    void deletedPartLeavesTheStepPicker() {
        OwnerPart verse = call(() -> program.project().getOwnerParts().createPart("Verse", TimingDto.build(90, 3, 4)));
        press(sequencer, "New Arrangement");
        press(sequencer, "Add Step");
        // Archiving the part, not removing it, is what must drop it from the picker.
        run(() -> verse.setArchived(true));
        // Items are matched by their toString text, the name the picker shows.
        await(() -> call(() -> ((ComboBox<?>) stepViews().get(0).lookup("#parts")).getItems().stream()
                .noneMatch(item -> "Verse".equals(item.toString()))));
    }

    @Test
    void stepDroppedFirstMovesFirst() {
        press(sequencer, "New Arrangement");
        press(sequencer, "Add Step");
        press(sequencer, "Add Step");
        OwnerArrangement arrangement = program.project().getOwnerArrangements().getArrangementList().get(0);
        OwnerArrangementStep second = arrangement.getStep(1);
        await(() -> stepViews().size() == 2);

        // Calls the drop handler directly with the step id and target index 0 instead of
        // simulating a drag, and orElseThrow fails the test if no handler is set.
        run(() -> ((VBoxDragPane) sequencer.lookup("#steps")).getOnMoveDrop().orElseThrow().accept(second.getId(), 0));

        assertEquals(second.getId(), program.reopen().getOwnerArrangements()
                .getArrangement(arrangement.getId()).getStep(0).getId());
    }

    @Test
    void stepIsDeletedFromItsMenu() {
        press(sequencer, "New Arrangement");
        press(sequencer, "Add Step");
        press(sequencer, "Add Step");
        OwnerArrangement arrangement = program.project().getOwnerArrangements().getArrangementList().get(0);
        String kept = arrangement.getStep(1).getId();

        // Deletes step 0, so only the second step's id should remain.
        chooseFromStepMenu(0, "Delete Step");

        await(() -> stepViews().size() == 1);
        // The saved list must be exactly the one kept id, in order.
        assertEquals(List.of(kept), program.reopen().getOwnerArrangements().getArrangement(arrangement.getId())
                .getSteps().stream().map(OwnerArrangementStep::getId).toList());
    }

    @Test
    void startStepIsChosenFromItsMenu() {
        press(sequencer, "New Arrangement");
        press(sequencer, "Add Step");
        press(sequencer, "Add Step");
        OwnerArrangementStep second = program.project().getOwnerArrangements().getArrangementList().get(0).getStep(1);

        chooseFromStepMenu(1, "Start From This Step");

        // The song-mode sequencer must hold the same step object that was chosen.
        assertEquals(second, program.get(SongModeSequencer.class).getStartStep());
        await(() -> stepViews().get(1).getStyleClass().contains(StepStartingState.STARTING.getStyle()));
    }

    @Test
    void deletedArrangementLeavesThePickerAndIsArchived() {
        press(sequencer, "New Arrangement");
        OwnerArrangement arrangement = program.project().getOwnerArrangements().getArrangementList().get(0);

        // The press opens a confirmation window, and its Delete button is pressed next.
        Parent deleteArrangement = openWindow(() -> press(sequencer, "Delete Arrangement..."));
        press(deleteArrangement, "Delete");

        await(() -> ((ComboBox<?>) sequencer.lookup("#arrangementComboBox")).getItems().isEmpty());
        // Gone from the picker but still stored, marked archived.
        assertTrue(program.reopen().getOwnerArrangements().getArrangement(arrangement.getId()).isArchived());
    }

    /**
     * Picks the menu item whose text matches exactly, and fails via orElseThrow if none does.
     */
    private void chooseFromStepMenu(int step, String item) {
        run(() -> ((MenuButton) stepViews().get(step).lookup("#menu")).getItems().stream()
                .filter(menuItem -> item.equals(menuItem.getText())).findFirst().orElseThrow().fire());
    }

    /**
     * Each step view is the parent of its #stepControls node, searched only inside
     * #arrangementPane.
     */
    private List<Node> stepViews() {
        return call(() -> {
            // The steps' scroll pane shows its content only once it has its skin, at the next CSS pass
            sequencer.applyCss();
            return sequencer.lookup("#arrangementPane").lookupAll("#stepControls").stream()
                    .map(stepControls -> (Node) stepControls.getParent()).toList();
        });
    }

    private TextField shownName() {
        // Scoped to #arrangementPane so the lookup finds that pane's name field.
        return call(() -> (TextField) sequencer.lookup("#arrangementPane").lookup("#arrangementName"));
    }
}
