/*
 * Tracks one mouse drag that draws a new note on a MIDI editor grid. The constructor turns the
 * press point into a note of default length, plus a translucent rounded rectangle for it. Each
 * drag event recomputes the note from the original start X and the current pointer, then moves and
 * stretches the rectangle to match. getGridNote therefore returns the note for the latest event.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.core.dto.project.MidiNoteDto;

import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

class GridDragContext {

    private final static double DRAG_OPACITY = 0.66;
    private final static Color NOTE_FILL = Color.CORNFLOWERBLUE;
    private final static Color NOTE_OUTLINE = Color.ANTIQUEWHITE;

    private final Rectangle dragRectangle;
    private final double originalX;
    private final MidiEditorGrid grid;
    private MidiNoteDto gridNote;

    public GridDragContext(MidiEditorGrid grid, MouseEvent startEvent) {
        this.grid = grid;

        double startX = grid.getGridX(startEvent);
        double endX = grid.getDefaultEndGridX(startX);
        double y = grid.getGridY(startEvent);
        gridNote = grid.getNoteAtCoordinates(startX, y, endX);

        GridNoteDimensionsDto dimensions = grid.getNoteDimensions(gridNote);
        Rectangle dragRectangle = new Rectangle(dimensions.getX(), dimensions.getY(), dimensions.getWidth(), dimensions.getHeight());
        dragRectangle.setStroke(NOTE_OUTLINE);
        dragRectangle.setStrokeType(StrokeType.INSIDE);
        dragRectangle.setFill(NOTE_FILL);
        dragRectangle.setOpacity(DRAG_OPACITY);
        dragRectangle.setArcHeight(grid.getNoteArc());
        dragRectangle.setArcWidth(grid.getNoteArc());
        this.dragRectangle = dragRectangle;

        originalX = startX;
    }

    public void updateDragNote(MouseEvent dragEvent) {
        double dragX = grid.getGridX(dragEvent);
        // The note can only grow to the right. Dragging from X 100 to X 60 keeps dragX at 100, so
        // the start and end coordinates are both 100.
        dragX = Math.max(dragX, originalX);
        double dragY = grid.getGridY(dragEvent);
        gridNote = grid.getNoteAtCoordinates(originalX, dragY, dragX);

        GridNoteDimensionsDto noteDimensions = grid.getNoteDimensions(gridNote);
        dragRectangle.setX(noteDimensions.getX());
        dragRectangle.setY(noteDimensions.getY());
        // Height stays as set at the start; only X, Y and width follow the pointer.
        dragRectangle.setWidth(noteDimensions.getWidth());
    }

    public Rectangle getRectangle() {
        return dragRectangle;
    }

    public MidiNoteDto getGridNote() {
        return gridNote;
    }
}
