/*
 * Controller for the modal process status window. setup fills in the title and ties the status
 * text to the given read-only message property, so the text tracks that property from then on.
 */
package com.obletor.app.ui.controller.processing;

import com.google.inject.Inject;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.text.Text;

public class ProcessStatusController extends StageController {


    @FXML
    private Label title;
    @FXML
    private Text status;


    @Inject
    public ProcessStatusController(StageControl stageControl) {
        super(stageControl);
    }


    public void setup(String title, ReadOnlyStringProperty message) {
        this.title.setText(title);
        // Once bound, the status text can no longer be set directly. JavaFX rejects setting a
        // bound property.
        this.status.textProperty().bind(message);
    }

}
