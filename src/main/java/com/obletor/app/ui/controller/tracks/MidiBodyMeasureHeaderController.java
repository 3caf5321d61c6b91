/*
 * Header for one body measure of a MIDI editor: setup sizes the background and labels the measure
 * 1-based, and the two copy actions call the edited sequence with the stored 0-based measure
 * index.
 */
package com.obletor.app.ui.controller.tracks;

import com.obletor.app.audio.midi.EditableMidiSequence;

import java.util.concurrent.atomic.AtomicReference;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.shape.Rectangle;

public class MidiBodyMeasureHeaderController {

    @FXML
    private Rectangle background;
    @FXML
    private Label measureNumber;
    @FXML
    private MenuButton copyMenu;

    private AtomicReference<EditableMidiSequence> editSequence;
    private int measure;

    /**
     * The AtomicReference itself is kept, not its value, so the actions work on whatever sequence
     * it holds when clicked; measure 0 is labelled "1".
     */
    public void setup(int measure, double measureWidth, AtomicReference<EditableMidiSequence> editSequence) {
        this.editSequence = editSequence;
        this.measure = measure;

        background.setWidth(measureWidth);
        measureNumber.setText(Integer.toString(measure + 1));
    }

    @FXML
    public void addCopy() {
        EditableMidiSequence editableMidiSequence = editSequence.get();
        editableMidiSequence.addCopyFromMeasure(measure);
    }

    @FXML
    public void replaceCopy() {
        EditableMidiSequence editableMidiSequence = editSequence.get();
        editableMidiSequence.replaceCopyFromMeasure(measure);
    }

}
