/*
 * Tracks one mouse drag of a MIDI note on the editor grid, either moving the note or dragging its
 * end. The constructor builds a translucent preview rectangle at the note's grid dimensions and
 * picks the edit mode from where the press landed. Each drag event then goes through
 * updateDragNote, which asks the grid for a snapped note at the new coordinates and moves the
 * rectangle to match. getGridNote returns the note from the latest update, so callers read it
 * after the last drag event.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.core.dto.project.MidiNoteDto;

import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

class NoteDragContext {
    private static final Color NOTE_FILL = Color.CORNFLOWERBLUE;
    private static final Color NOTE_OUTLINE = Color.ANTIQUEWHITE;
    private static final double DRAG_OPACITY = 0.66;

    private final Rectangle dragRectangle;
    private final MidiEditorGrid grid;

    private MidiNoteDto gridNote;
    private final NoteEditMode editMode;

    private final double originalX;
    private final double originalY;
    private final double originalWidth;

    public NoteDragContext(MidiNoteDto gridNote, MidiEditorGrid grid, MouseEvent startEvent) {
        this.grid = grid;
        this.gridNote = gridNote;

        GridNoteDimensionsDto noteDimensions = grid.getNoteDimensions(gridNote);

        dragRectangle = new Rectangle(
                noteDimensions.getX(),
                noteDimensions.getY(),
                noteDimensions.getWidth(),
                noteDimensions.getHeight()
        );

        dragRectangle.setStroke(NOTE_OUTLINE);
        dragRectangle.setFill(NOTE_FILL);
        dragRectangle.setOpacity(DRAG_OPACITY);

        dragRectangle.setArcHeight(grid.getNoteArc());
        dragRectangle.setArcWidth(grid.getNoteArc());

        double noteX = grid.getGridX(startEvent);
        double noteY = grid.getGridY(startEvent);
        double currentNoteStart = noteDimensions.getX();
        double currentNoteWidth = noteDimensions.getWidth();

        double distanceToStart = noteX - currentNoteStart;
        double distanceToEnd = currentNoteStart + currentNoteWidth - noteX;

        // A press in the left half of the note moves it; a press at or right of the midpoint
        // resizes it. Example: a note at x 100 with width 40 pressed at 110 gives 10 < 30, so
        // MOVE; pressed at 120 it gives 20 vs 20, and the tie goes to SIZE.
        if (distanceToStart < distanceToEnd) {
            originalX = noteX;
            editMode = NoteEditMode.MOVE;
        } else {
            originalX = currentNoteStart;
            editMode = NoteEditMode.SIZE;
        }

        originalY = noteY;
        // This is the end offset MOVE uses, half a sub-beat shorter than the drawn width; for
        // example, width 40 with a sub-beat width of 10 gives 35.
        originalWidth = noteDimensions.getWidth() - grid.getSubBeatWidth() / 2.0;

    }

    public void updateDragNote(MouseEvent dragEvent) {
        double dragX = grid.getGridX(dragEvent);
        double dragY = grid.getGridY(dragEvent);

        switch (editMode) {
            case SIZE: {
                // Clamping to the note start keeps the end from being dragged left of it, and the
                // row stays at the press row whatever the vertical drag.
                double resizeX = Math.max(dragX, originalX);
                gridNote = grid.getNoteAtCoordinates(originalX, originalY, resizeX);
                break;
            }
            case MOVE:
                // MOVE follows the pointer on both axes, with the end kept originalWidth to the
                // right of the new start.
                gridNote = grid.getNoteAtCoordinates(dragX, dragY, dragX + originalWidth);
                break;
        }

        // The rectangle follows the snapped note rather than the raw pointer; only x, y and width
        // change, and the height keeps its constructed value.
        GridNoteDimensionsDto noteDimensions = grid.getNoteDimensions(gridNote);
        dragRectangle.setX(noteDimensions.getX());
        dragRectangle.setY(noteDimensions.getY());
        dragRectangle.setWidth(noteDimensions.getWidth());
    }

    public Rectangle getDragRectangle() {
        return dragRectangle;
    }

    public MidiNoteDto getGridNote() {
        return gridNote;
    }
}
