/*
 * Confirmation dialog for deleting an arrangement. Confirming only sets the arrangement's archived
 * flag, so the arrangement moves to the archives instead of being removed, and either button
 * closes the window.
 */
package com.obletor.app.ui.controller.arrangement;

import com.google.inject.Inject;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class ArrangementDeleteController extends StageController {
    @FXML private Label message;
    @FXML private Button delete;
    @FXML private Button cancel;

    private OwnerArrangement arrangement;

    @Inject
    public ArrangementDeleteController(StageControl stageControl) {
        super(stageControl);
    }

    public void setArrangement(OwnerArrangement arrangement) {
        // Must run before deleteArrangement, which reads the field. The name is read once, so a
        // later rename leaves the message unchanged.
        this.arrangement = arrangement;
        String userMessage = String.format("Are you sure you want to delete arrangement '%s'?", arrangement.getName());
        message.setText(userMessage);
    }

    @FXML
    public void deleteArrangement() {
        arrangement.setArchived(true);
        closeWindow();
    }

    @FXML
    public void cancelDelete() {
        closeWindow();
    }
}
