/*
 * Tests the MIDI editor on a new MIDI track through synthetic mouse events on its grid pane. It
 * covers adding, removing and repeating notes, saving, cancelling and zoom. Setup adds the track
 * from the toolbar, opens its editor and finds the grid. Helpers read the editor's unsaved note
 * count, the grid width, and fire presses and releases at grid-local points converted to scene
 * coordinates.
 */
package com.obletor.app.ui.controller.tracks;

import static com.obletor.app.main.TestFx.call;
import static com.obletor.app.main.TestFx.labeled;
import static com.obletor.app.main.TestFx.node;
import static com.obletor.app.main.TestFx.press;
import static com.obletor.app.main.TestFx.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.main.TestProject;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;

import java.nio.file.Path;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MenuButton;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MidiEditorJobsTest {

    @TempDir
    Path dataDir;

    private TestProject program;
    private OwnerMidiTrack track;
    private OwnerPart part;
    private Parent trackView;
    private Pane grid;

    @BeforeEach
    void editANewMidiTrack() {
        program = new TestProject(dataDir);
        run(program.toolbar()::addMidiTrack);
        track = program.project().getOwnerTracks().getMidiTracks().get(0);
        part = program.project().getOwnerParts().getParts().get(0);
        trackView = node(program.tracks(), track.getId());

        // The edit toggle has to put the track into editing and show the editor view before the
        // grid node can be looked up.
        run(() -> ((ToggleButton) trackView.lookup("#edit")).fire());

        assertTrue(track.isEditing());
        assertTrue(call(() -> trackView.lookup("#editorView").isVisible()));
        grid = node(trackView, "midiEditor");
    }

    @AfterEach
    void close() {
        program.close();
    }

    @Test
    void notesAddedOnTheGridAreSavedAsATake() {
        // A press and release at a point adds a note; two clicks at different spots give two notes
        // and bring up Save.
        clickGrid(5, 5, MouseButton.PRIMARY);
        clickGrid(60, 45, MouseButton.PRIMARY);
        assertTrue(call(() -> labeled(trackView, "Save").isVisible()));

        press(trackView, "Save");

        assertEquals(2, trackPart().getCurrentTake().getSequence().getNotes().size());
        assertFalse(call(() -> labeled(trackView, "Save").isVisible()));
        // Save turns the edited notes into the current take, hides Save, and the two notes survive
        // reopening.
        assertEquals(2, program.reopen().getOwnerTracks().getMidiTrack(track.getId())
                .getTrackPartByPartId(part.getId()).getCurrentTake().getSequence().getNotes().size());
    }

    @Test
    void noteIsRemovedWithTheSecondaryButton() {
        clickGrid(5, 5, MouseButton.PRIMARY);
        // Rectangles with user data are taken as notes; other rectangles on the grid have none.
        Node note = call(() -> grid.getChildren().stream()
                .filter(n -> n instanceof Rectangle && n.getUserData() != null).findFirst().orElseThrow());

        // Only a secondary press is sent, no release, and that alone must empty the edited
        // sequence.
        run(() -> fire(note, MouseEvent.MOUSE_PRESSED, note.localToScene(2, 2), MouseButton.SECONDARY));

        assertEquals(0, editedNotes());
    }

    @Test
    void measureIsRepeatedOverTheRestByAddingOrReplacing() {
        clickGrid(5, 5, MouseButton.PRIMARY);
        // One note in the first measure becomes 2 after repeat-and-add, so exactly one copy lands
        // in the rest of the grid.
        chooseFromMeasureMenu("Repeat Up To Here, Add To Rest");
        assertEquals(2, editedNotes());

        // A note 20 pixels from the grid's right end lies in the rest; replace then drops it and
        // the rest's copy count returns to 2.
        clickGrid(gridWidth() - 20, 45, MouseButton.PRIMARY);
        assertEquals(3, editedNotes());
        chooseFromMeasureMenu("Repeat Up To Here, Replace Rest");
        assertEquals(2, editedNotes());
    }

    @Test
    void cancelDropsTheChanges() {
        clickGrid(5, 5, MouseButton.PRIMARY);

        press(trackView, "Cancel");

        assertEquals(0, editedNotes());
        // Cancel leaves no edited notes and no take, since nothing was saved before it.
        assertNull(trackPart().getCurrentTake());
        assertFalse(call(() -> labeled(trackView, "Cancel").isVisible()));
    }

    @Test
    void zoomWidensAndNarrowsTheGrid() {
        double width = gridWidth();

        press(trackView, "+");
        // One plus press doubles the widest rectangle, and one minus press restores it exactly.
        assertEquals(2 * width, gridWidth());
        press(trackView, "-");
        assertEquals(width, gridWidth());
    }

    private OwnerMidiTrackPart trackPart() {
        return track.getTrackPartByPartId(part.getId());
    }

    private int editedNotes() {
        return call(() -> trackPart().getTrackPartEditor().getSequence().getNotes().size());
    }

    /**
     * The grid width is the width of its widest Rectangle child, or 0 when there is none.
     */
    private double gridWidth() {
        return call(() -> grid.getChildren().stream().filter(Rectangle.class::isInstance)
                .mapToDouble(n -> ((Rectangle) n).getWidth()).max().orElse(0));
    }

    private void chooseFromMeasureMenu(String item) {
        run(() -> ((MenuButton) trackView.lookup("#copyMenu")).getItems().stream()
                .filter(menuItem -> item.equals(menuItem.getText())).findFirst().orElseThrow().fire());
    }

    /**
     * The point is given in grid coordinates and converted to scene coordinates, which the event
     * constructor expects.
     */
    private void clickGrid(double x, double y, MouseButton button) {
        run(() -> {
            Point2D scene = grid.localToScene(x, y);
            fire(grid, MouseEvent.MOUSE_PRESSED, scene, button);
            fire(grid, MouseEvent.MOUSE_RELEASED, scene, button);
        });
    }

    private static void fire(Node target, EventType<MouseEvent> type, Point2D scene, MouseButton button) {
        // Scene and screen positions are the same point. One click is sent. Only the button being
        // pressed is marked as held, the event is flagged synthesized and still since press, and
        // the pick result is null.
        Event.fireEvent(target, new MouseEvent(type, scene.getX(), scene.getY(), scene.getX(), scene.getY(), button, 1,
                false, false, false, false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY,
                true, false, true, null));
    }
}
