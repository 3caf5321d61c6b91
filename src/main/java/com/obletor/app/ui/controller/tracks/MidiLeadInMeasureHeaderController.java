/*
 * Header for one lead-in measure: it sets the background width and labels the measure 1-based with
 * an L prefix, so measure 0 shows "L1".
 */
package com.obletor.app.ui.controller.tracks;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.shape.Rectangle;

public class MidiLeadInMeasureHeaderController {

    @FXML
    private Rectangle background;
    @FXML
    private Label measureNumber;
    @FXML
    private MenuButton copyMenu;

    public void setup(int measure, double measureWidth) {
        background.setWidth(measureWidth);
        String measureText = String.format("L%d", measure + 1);
        measureNumber.setText(measureText);
    }

}
