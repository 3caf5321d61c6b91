/*
 * Drives a piano-roll style MIDI note editor in JavaFX: it draws a grid, key labels and measure
 * headings into three panes and turns mouse gestures into note edits on an EditableMidiSequence.
 * Handlers on the editor pane create new notes through press, drag and release. Each note
 * rectangle carries its own handlers for moving it (primary button) and deleting it (secondary
 * button), and these consume their events so the pane does not also start a new note. Edits go
 * only to the sequence, and the view follows through a list listener that adds or removes
 * rectangles, matched to notes by the identity of their user data. setEditSequence must be called
 * before notes can be listed or added.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.app.audio.midi.EditableMidiSequence;
import com.obletor.app.ui.controller.tracks.MidiBodyMeasureHeaderController;
import com.obletor.app.ui.controller.tracks.MidiLeadInMeasureHeaderController;
import com.obletor.app.ui.controller.tracks.MidiTailMeasureHeaderController;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.core.dto.project.MidiNoteDto;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeType;

public class MidiEditorContext {

    /**
     * Stroke width of the line at the start of each measure, wider than the 2 used for beats and
     * the 1 used for sub-beats.
     */
    private static final double MEASURE_LINE_WIDTH = 4;

    private final Pane editorPane;
    private final Pane measureHeadingsPane;
    private final MidiEditorGrid grid;
    private final NoteLocationContext currentNoteContext;
    /**
     * Hold the grid drag (drawing a new note) and the note drag (moving an existing note); each
     * Optional is present only between the primary press that starts it and the release that
     * commits it.
     */
    private final AtomicReference<Optional<GridDragContext>> gridDragContext;
    private final AtomicReference<Optional<NoteDragContext>> noteDragContext;
    /**
     * Null until setEditSequence is first called; the reference itself is also handed to body
     * measure headings, so they can read whichever sequence is current.
     */
    private final AtomicReference<EditableMidiSequence> editSequence;
    /**
     * Kept as a field so the same listener instance can be removed from a sequence when another
     * one replaces it.
     */
    private final ListChangeListener<MidiNoteDto> sequenceChangeListener = this::handleSequenceChange;

    private final ProjectViewLoader projectViewLoader;

    private static final Color NOTE_FILL = Color.CORNFLOWERBLUE;
    private static final Color NOTE_OUTLINE = Color.ANTIQUEWHITE;
    private static final Color GRID_COLOR = Color.web("#b6cfd9");
    private static final Color GRID_COLOR_FAINT = GRID_COLOR.darker();
    private static final Color GRID_COLOR_FAINTER = GRID_COLOR_FAINT.darker().darker();

    /**
     * Exposes the grid's width property so callers can bind to it.
     */
    public DoubleProperty gridWidth() {
        return grid.gridWidth();
    }

    public MidiEditorContext(Pane editorPane, Pane midiNotesPane, Pane measureHeadingsPane, MidiEditorConfig config,
                             ProjectViewLoader projectViewLoader) {
        this.gridDragContext = new AtomicReference<>(Optional.empty());
        this.noteDragContext = new AtomicReference<>(Optional.empty());
        this.editSequence = new AtomicReference<>();

        this.editorPane = editorPane;
        this.measureHeadingsPane = measureHeadingsPane;
        this.grid = new MidiEditorGrid(config);
        this.projectViewLoader = projectViewLoader;

        // The key names column is built once here; drawGrid clears only the editor pane and the
        // headings, never this column.
        setupMidiNoteList(midiNotesPane, grid);
        // Needs the grid, so it is created after it; its node is added to the pane in drawGrid.
        this.currentNoteContext = new NoteLocationContext(grid);

        //grid mouse event handlers
        editorPane.setOnMousePressed(this::handleMousePressed);
        editorPane.setOnMouseDragged(this::handleDragDetected);
        editorPane.setOnMouseReleased(this::handleMouseReleased);

        // The hover outline is shown only while the pointer is inside the editor pane.
        editorPane.setOnMouseEntered(e -> currentNoteContext.setVisible(true));
        editorPane.setOnMouseExited(e -> currentNoteContext.setVisible(false));
        editorPane.setOnMouseMoved(this::handleMouseMoved);
    }

    /**
     * Previews where a click would place a note: the pointer's grid position gives the start and
     * pitch, and getDefaultEndGridX gives the end of a default-length note.
     */
    private void handleMouseMoved(MouseEvent e) {
        double startX = grid.getGridX(e);
        double endX = grid.getDefaultEndGridX(startX);
        double y = grid.getGridY(e);
        MidiNoteDto defaultNote = grid.getNoteAtCoordinates(startX, y, endX);
        currentNoteContext.showNoteOutline(defaultNote);
    }

    /**
     * Rebuilds the editor pane from scratch. The order sets the stacking: background at the
     * bottom, then lines, then the hover label, and note rectangles last so they sit on top and
     * receive their own mouse events. Clearing also drops any drag rectangle still on screen.
     */
    public void drawGrid() {
        this.editorPane.getChildren().clear();
        drawBackground();
        drawHorizontalNoteLines();
        drawVerticalNoteLines();
        editorPane.getChildren().add(currentNoteContext.createNoteLabel());
        drawMeasureHeadings();

        drawNotes();
    }

    /**
     * Moves the listener from the old sequence to the new one, so edits to the old sequence no
     * longer touch the view, then redraws the grid with the new notes. The argument must not be
     * null, since addListener is called on it.
     */
    public void setEditSequence(EditableMidiSequence editSequence) {
        EditableMidiSequence currentSequence = this.editSequence.get();
        if (currentSequence != null) {
            currentSequence.removeListener(sequenceChangeListener);
        }
        this.editSequence.set(editSequence);
        editSequence.addListener(sequenceChangeListener);
        drawGrid();
    }

    /**
     * Keeps the view in step with the sequence. Added notes get new rectangles, or none if outside
     * the grid's range; for a removed note, each node whose user data is that very object is taken
     * out, so an equal but distinct note object would not match.
     */
    private void handleSequenceChange(ListChangeListener.Change<? extends MidiNoteDto> change) {
        while (change.next()) {
            if (change.wasAdded()) {
                for (MidiNoteDto note : change.getAddedSubList()) {
                    addNoteToView(note);
                }
            }
            if (change.wasRemoved()) {
                for (MidiNoteDto note : change.getRemoved()) {
                    //todo, this logic can probably be improved by giving the note a shape member variable
                    List<Node> notesToRemove = editorPane.getChildrenUnmodifiable().stream()
                            .filter(node -> node.getUserData() == note)
                            .collect(Collectors.toList());
                    // The matches are collected first and removed afterwards, so the child list is
                    // not changed while it is being streamed.
                    notesToRemove.forEach(node -> editorPane.getChildren().remove(node));
                }
            }
        }
    }

    /**
     * Throws NullPointerException if no sequence has been set yet.
     */
    public List<MidiNoteDto> getNoteList() {
        return editSequence.get().getNotes();
    }

    /**
     * A primary press on empty grid space starts drawing a new note; presses on note rectangles
     * are consumed there and never reach this handler.
     */
    private void handleMousePressed(MouseEvent pressedEvent) {
        if (pressedEvent.getButton() == MouseButton.PRIMARY) {
            GridDragContext context = new GridDragContext(grid, pressedEvent);
            editorPane.getChildren().add(context.getRectangle());
            currentNoteContext.showNoteOutline(context.getGridNote());
            gridDragContext.set(Optional.of(context));
        }
    }

    /**
     * Runs on each mouse-dragged event of the pane; without a preceding primary press on the grid
     * there is no context and nothing happens.
     */
    private void handleDragDetected(MouseEvent dragEvent) {
        if (dragEvent.getButton() == MouseButton.PRIMARY) {
            gridDragContext.get().ifPresent(context -> {
                context.updateDragNote(dragEvent);
                currentNoteContext.showNoteOutline(context.getGridNote());
            });
        }
    }

    private void handleMouseReleased(MouseEvent pressedEvent) {
        if (pressedEvent.getButton() == MouseButton.PRIMARY) {
            handlePrimaryReleased();
        }
    }

    /**
     * Commits the drawn note: the preview rectangle is removed, the note gets a fixed velocity of
     * 100 and is added to the sequence, whose listener then draws its rectangle. The drag state is
     * cleared so later drags do nothing until the next press.
     */
    private void handlePrimaryReleased() {
        gridDragContext.get().ifPresent(context -> {
            editorPane.getChildren().remove(context.getRectangle());
            MidiNoteDto gridNote = context.getGridNote();
            MidiNoteDto gridNoteWithProperties = gridNote.toBuilder().velocity(100).build();
            editSequence.get().addNote(gridNoteWithProperties);
            gridDragContext.set(Optional.empty());
            currentNoteContext.showNoteOutline(gridNoteWithProperties);
        });
    }

    /**
     * Notes for which grid.isInRange is false stay in the sequence but get no rectangle.
     */
    private void addNoteToView(MidiNoteDto gridNote) {
        if (grid.isInRange(gridNote)) {
            Rectangle newNote = createNoteShape(gridNote);
            setEventHandlers(gridNote, newNote);
            editorPane.getChildren().add(newNote);
        }
    }

    /**
     * The note is stored as user data so handleSequenceChange can find this rectangle and remove
     * it later; an INSIDE stroke keeps the outline within the computed bounds.
     */
    private Rectangle createNoteShape(MidiNoteDto gridNote) {
        GridNoteDimensionsDto noteDimensions = grid.getNoteDimensions(gridNote);
        Rectangle newNote = new Rectangle(noteDimensions.getX(), noteDimensions.getY(),
                noteDimensions.getWidth(), noteDimensions.getHeight());
        newNote.setUserData(gridNote);
        newNote.setStroke(NOTE_OUTLINE);
        newNote.setStrokeType(StrokeType.INSIDE);
        newNote.setStrokeWidth(0.5);
        newNote.setFill(NOTE_FILL);
        newNote.setArcHeight(grid.getNoteArc());
        newNote.setArcWidth(grid.getNoteArc());
        return newNote;
    }

    /**
     * Each rectangle captures its own note object. Every handler consumes its event so the editor
     * pane's handlers do not also react; for example, a press on a note does not start a new grid
     * note.
     */
    private void setEventHandlers(MidiNoteDto gridNote, Rectangle newNote) {
        newNote.setOnMousePressed(pressEvent -> {
            // Right-click deletes the note, which makes the listener remove this rectangle; the
            // outline then moves to the default note under the pointer, since that spot is now
            // empty.
            if (pressEvent.getButton() == MouseButton.SECONDARY) {
                editSequence.get().removeNote(gridNote);
                double startNoteX = grid.getGridX(pressEvent);
                double endNoteX = grid.getDefaultEndGridX(startNoteX);
                double noteY = grid.getGridY(pressEvent);
                MidiNoteDto defaultNote = grid.getNoteAtCoordinates(startNoteX, noteY, endNoteX);
                currentNoteContext.showNoteOutline(defaultNote);
            }
            // A primary press starts moving this note, shown by a separate drag rectangle until
            // release.
            if (pressEvent.getButton() == MouseButton.PRIMARY) {
                NoteDragContext context = new NoteDragContext(gridNote, grid, pressEvent);
                editorPane.getChildren().add(context.getDragRectangle());
                currentNoteContext.showNoteOutline(gridNote);
                noteDragContext.set(Optional.of(context));
            }
            pressEvent.consume();
        });
        newNote.setOnMouseDragged(dragEvent -> {
            noteDragContext.get().ifPresent(context -> {
                context.updateDragNote(dragEvent);
                currentNoteContext.showNoteOutline(context.getGridNote());
            });
            dragEvent.consume();
        });
        // A move is committed as remove-then-add: removing the original note makes the listener
        // drop this rectangle, and adding the moved copy, with velocity set to 100, creates a
        // fresh rectangle with fresh handlers.
        newNote.setOnMouseReleased(releaseEvent -> {
            noteDragContext.get().ifPresent(context -> {
                editorPane.getChildren().remove(context.getDragRectangle());
                editSequence.get().removeNote(gridNote);
                MidiNoteDto gridNoteWithProperties = context.getGridNote().toBuilder().velocity(100).build();
                editSequence.get().addNote(gridNoteWithProperties);
                noteDragContext.set(Optional.empty());
                currentNoteContext.showNoteOutline(gridNoteWithProperties);
            });
            releaseEvent.consume();
        });
        // While a note drag is active the outline follows the drag instead, so hovering must not
        // override it.
        newNote.setOnMouseMoved(moveEvent -> {
            if (noteDragContext.get().isEmpty()) {
                currentNoteContext.showNoteOutline(gridNote);
            }
            moveEvent.consume();
        });
    }

    /**
     * Black rectangle sized to the whole grid, added first so every other node is drawn over it.
     */
    private void drawBackground() {
        Rectangle background = new Rectangle(grid.getGridWidth(), grid.getGridHeight());
        background.fillProperty().set(Color.BLACK);
        ObservableList<Node> children = editorPane.getChildren();
        children.add(background);
    }

    /**
     * Draws totalKeys + 1 lines, each one key height below its getNoteY value; for example,
     * startKey 35 and totalKeys 12 give keys 35 to 47, which is 13 lines. The lines are unmanaged
     * so layout leaves their coordinates alone, and mouse-transparent so clicks reach the pane.
     */
    private void drawHorizontalNoteLines() {
        ObservableList<Node> children = editorPane.getChildren();
        int startKey = grid.getStartKey();
        for (int key = startKey; key < grid.getTotalKeys() + startKey + 1; key++) {
            double keyY = grid.getNoteY(key) + grid.getKeyHeight();
            Line line = new Line(0, keyY, grid.getGridWidth(), keyY);
            line.setStrokeLineCap(StrokeLineCap.BUTT);
            line.setStroke(GRID_COLOR);
            line.setManaged(false);
            line.setMouseTransparent(true);
            children.add(line);
        }
    }

    private void drawVerticalNoteLines() {
        drawFirstVerticalLine();
        drawInBetweenVerticalLines();
        drawLastVerticalLine();
    }

    /**
     * Drawn at x = 1 with width 2, so the centred stroke spans 0 to 2 and none of it falls left of
     * the pane.
     */
    private void drawFirstVerticalLine() {
        ObservableList<Node> children = editorPane.getChildren();
        double gridHeight = grid.getGridHeight();
        double firstLineLocation = 1;
        Line firstLine = new Line(firstLineLocation, 0, firstLineLocation, gridHeight);
        firstLine.setStrokeLineCap(StrokeLineCap.BUTT);
        firstLine.setStroke(GRID_COLOR);
        firstLine.setStrokeWidth(2);
        children.add(firstLine);
    }

    /**
     * One line for each sub-beat position across all measures, styled by rank: measure starts get
     * GRID_COLOR at MEASURE_LINE_WIDTH, beat starts the fainter colour at width 2, and other
     * sub-beats the faintest colour at width 1. With 2 measures, 4 beats and 4 sub-beats that is
     * 32 positions and 31 lines.
     */
    private void drawInBetweenVerticalLines() {
        ObservableList<Node> children = editorPane.getChildren();
        double gridHeight = grid.getGridHeight();

        for (int measure = 0; measure < grid.getTotalMeasures(); measure++) {
            for (int beat = 0; beat < grid.getBeatsPerMeasure(); beat++) {
                for (int subBeat = 0; subBeat < grid.getSubBeatsPerBeat(); subBeat++) {
                    // Position zero is skipped because drawFirstVerticalLine already draws it.
                    if (measure == 0 && beat == 0 && subBeat == 0) {
                        continue;
                    }
                    double subBeatX = grid.getNoteXBySubBeat(measure, beat, subBeat);
                    Line line = new Line(subBeatX, 0, subBeatX, gridHeight);
                    line.setStrokeLineCap(StrokeLineCap.BUTT);
                    if (beat == 0 && subBeat == 0) {
                        line.setStroke(GRID_COLOR);
                        line.setStrokeWidth(MEASURE_LINE_WIDTH);
                    } else if (subBeat == 0) {
                        line.setStroke(GRID_COLOR_FAINT);
                        line.setStrokeWidth(2);
                    } else {
                        line.setStroke(GRID_COLOR_FAINTER);
                        line.setStrokeWidth(1);
                    }
                    line.setManaged(false);
                    line.setMouseTransparent(true);
                    children.add(line);
                }
            }
        }
    }

    /**
     * The closing line sits at the start of the measure one past the last, moved 1 pixel left and
     * then passed through limitGridX.
     */
    private void drawLastVerticalLine() {
        ObservableList<Node> children = editorPane.getChildren();
        double gridHeight = grid.getGridHeight();

        double subBeatX = grid.getNoteXBySubBeat(grid.getTotalMeasures(), 0, 0);
        double lastLineLocation = grid.limitGridX(subBeatX - 1);
        Line lastLine = new Line(lastLineLocation, 0, lastLineLocation, gridHeight);
        lastLine.setStrokeLineCap(StrokeLineCap.BUTT);
        lastLine.setStroke(GRID_COLOR);
        lastLine.setStrokeWidth(2);
        children.add(lastLine);
    }

    /**
     * The heading pane is cleared and rebuilt on each call. All measures share one width: with 1
     * lead-in, 4 body and 1 tail measure on a grid 1200 wide, each is 200 wide, and body measure 2
     * is placed at 200 * (2 + 1) = 600.
     */
    private void drawMeasureHeadings() {
        ObservableList<Node> headingsChildren = measureHeadingsPane.getChildren();
        headingsChildren.clear();
        double gridWidth = grid.getGridWidth();
        double measureHeadingsHeight = measureHeadingsPane.getPrefHeight();
        Rectangle background = new Rectangle(gridWidth, measureHeadingsHeight);
        headingsChildren.add(background);

        int measures = grid.getLeadInMeasures() + grid.getBodyMeasures() + grid.getTailMeasures();
        double measureWidth = gridWidth / (double) measures;
        for (int measure = 0; measure < grid.getLeadInMeasures(); measure++) {
            ViewResource<StackPane, MidiLeadInMeasureHeaderController> view =
                    projectViewLoader.loadFxmlView("/fxml/tracks/MidiLeadInMeasureHeading.fxml");
            view.getController().setup(measure, measureWidth);
            StackPane root = view.getRoot();
            root.setLayoutX(measureWidth * measure);
            headingsChildren.add(root);
        }

        for (int measure = 0; measure < grid.getBodyMeasures(); measure++) {
            ViewResource<StackPane, MidiBodyMeasureHeaderController> view =
                    projectViewLoader.loadFxmlView("/fxml/tracks/MidiBodyMeasureHeading.fxml");
            // Body headings receive the shared AtomicReference rather than the current sequence,
            // so they can read whichever sequence is set later.
            view.getController().setup(measure, measureWidth, editSequence);
            StackPane root = view.getRoot();
            root.setLayoutX(measureWidth * (measure + grid.getLeadInMeasures()));
            headingsChildren.add(root);
        }

        for (int measure = 0; measure < grid.getTailMeasures(); measure++) {
            ViewResource<StackPane, MidiTailMeasureHeaderController> view =
                    projectViewLoader.loadFxmlView("/fxml/tracks/MidiTailMeasureHeading.fxml");
            view.getController().setup(measure, measureWidth);
            StackPane root = view.getRoot();
            root.setLayoutX(measureWidth * (measure + grid.getLeadInMeasures() + grid.getBodyMeasures()));
            headingsChildren.add(root);
        }
    }

    /**
     * Does nothing until a sequence has been set.
     */
    private void drawNotes() {
        EditableMidiSequence sequence = editSequence.get();
        if (sequence != null) {
            for (MidiNoteDto note : sequence.getNotes()) {
                addNoteToView(note);
            }
        }
    }

    /**
     * Fills the names column with a black background whose width follows the grid's namesWidth
     * property, the same horizontal key lines as the grid, and one label per key.
     */
    private void setupMidiNoteList(Pane pane, MidiEditorGrid grid) {
        Rectangle background = new Rectangle(grid.getNamesWidth(), grid.getGridHeight());
        background.widthProperty().bind(grid.namesWidth());
        background.fillProperty().set(Color.BLACK);
        ObservableList<Node> children = pane.getChildren();
        children.add(background);


        int startKey = grid.getStartKey();
        for (int key = startKey; key < grid.getTotalKeys() + startKey + 1; key++) {
            double keyY = grid.getNoteY(key) + grid.getKeyHeight();
            Line line = new Line(0, keyY, grid.getNamesWidth(), keyY);
            line.setStrokeLineCap(StrokeLineCap.BUTT);
            line.setStroke(GRID_COLOR);
            line.setManaged(false);
            line.setMouseTransparent(true);
            children.add(line);
        }

        final double noteHeight = grid.getKeyHeight();
        // Labels are stacked bottom-up, so the first key is at the bottom: with keyHeight 20 and
        // 12 keys, bottomY is 220 and key index 3 is placed at 220 - 60 = 160.
        double bottomY = noteHeight * (grid.getTotalKeys() - 1);

        for (int noteNumber = 0; noteNumber < grid.getTotalKeys(); noteNumber++) {
            // Indexed by absolute key number, so NoteNames.DRUMS_46 must have at least startKey +
            // totalKeys entries or an ArrayIndexOutOfBoundsException is thrown.
            Label label = new Label(NoteNames.DRUMS_46[noteNumber + grid.getStartKey()]);
            label.setTextFill(Color.LIGHTGREEN);
            label.setAlignment(Pos.BASELINE_RIGHT);
            Pane notePane = new Pane(label);
            notePane.setLayoutX(0);
            notePane.setLayoutY(bottomY - (noteHeight * noteNumber));
            pane.getChildren().add(notePane);
        }

    }


}
