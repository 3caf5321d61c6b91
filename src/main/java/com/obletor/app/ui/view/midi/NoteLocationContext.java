/*
 * Shows a green outline and the pitch name over a note position on the MIDI grid. createNoteLabel
 * must be called first: it sizes an outline and a centred label from the default note at the grid
 * origin, wraps them in a hidden pane and returns that pane for the caller to add to the scene.
 * showNoteOutline then reveals the pane, writes the key's name, matches the note's width and moves
 * the pane over the note. setVisible hides or shows the pane without changing its content.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.core.dto.project.MidiNoteDto;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

class NoteLocationContext {

    private final MidiEditorGrid grid;

    private Pane noteDisplay;
    private Label noteLabel;
    private Rectangle noteRectangle;

    public NoteLocationContext(MidiEditorGrid grid) {
        this.grid = grid;
    }

    Pane createNoteLabel() {
        MidiNoteDto noteDto = grid.getNoteAtCoordinates(0, 0, grid.getDefaultEndX(0));
        GridNoteDimensionsDto noteDimensions = grid.getNoteDimensions(noteDto);
        double noteHeight = noteDimensions.getHeight();
        double noteWidth = noteDimensions.getWidth();

        noteRectangle = new Rectangle(0, 0, noteWidth, noteHeight);

        noteRectangle.setStroke(Color.LIGHTGREEN);
        noteRectangle.setFill(Color.TRANSPARENT);
        noteRectangle.setStrokeType(StrokeType.INSIDE);
        noteRectangle.setStrokeWidth(2);

        noteRectangle.setArcHeight(grid.getNoteArc());
        noteRectangle.setArcWidth(grid.getNoteArc());

        noteLabel = new Label("");

        noteLabel.setTextFill(Color.LIGHTGREEN);
        noteLabel.setPrefWidth(noteWidth);
        noteLabel.setPrefHeight(noteHeight);
        noteLabel.setAlignment(Pos.CENTER);

        noteDisplay = new AnchorPane(new Node[]{noteRectangle, noteLabel});
        // Unmanaged, so relocate places it freely and parent layout never moves it; mouse
        // transparent, so the grid underneath still gets the mouse events.
        noteDisplay.setManaged(false);
        noteDisplay.setVisible(false);
        noteDisplay.setMouseTransparent(true);

        return noteDisplay;
    }

    void setVisible(boolean visible) {
        noteDisplay.setVisible(visible);
    }

    void showNoteOutline(MidiNoteDto note) {
        setVisible(true);
        int key = note.getKey();
        GridNoteDimensionsDto dimensions = grid.getNoteDimensions(note);

        // The key indexes PIANO_88 directly, so it must be within that array's bounds, or this
        // throws.
        noteLabel.setText(NoteNames.PIANO_88[key]);

        // Only the width tracks the note; the height stays as set in createNoteLabel.
        noteLabel.setPrefWidth(dimensions.getWidth());

        noteRectangle.setWidth(dimensions.getWidth());

        // Brought to front on each call so it stays above notes added since the last time it was
        // shown.
        noteDisplay.toFront();
        noteDisplay.relocate(dimensions.getX(), dimensions.getY());
    }
}
