/*
 * Base class for window controllers. It holds the StageControl for the window and forwards show,
 * close, resize and pop-up requests to it. Subclasses use the protected alert helpers, so their
 * pop-ups go through the same StageControl as the window.
 */
package com.obletor.app.ui.controller.common;

import com.obletor.app.ui.view.util.StageControl;
import com.obletor.app.ui.view.util.StagePopUpAlert;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class StageController {

    private final StageControl stageControl;

    public StageController(StageControl stageControl) {
        this.stageControl = stageControl;
    }

    public StageControl getStageControl() {
        return stageControl;
    }

    public void showStage() {
        stageControl.show();
    }

    public void showAndWait() {
        stageControl.showAndWait();
    }

    /**
     * Marked for FXML, so a view can wire a close button straight to this method.
     */
    @FXML
    public void closeWindow() {
        stageControl.closeWindow();
    }

    public void sizeToScene() {
        stageControl.sizeToScene();
    }

    //================================================================================================================
    /// Obletor Internal Helper Methods:
    //================================================================================================================

    protected StagePopUpAlert showAlert(String title, String message, Alert.AlertType alertType) {
        return stageControl.showPopUp(title, message, alertType);
    }

    protected StagePopUpAlert showAlert(String title, String message, Alert.AlertType alertType, Runnable onCloseAction) {
        return stageControl.showPopUp(title, message, alertType, onCloseAction);
    }

    /**
     * Unlike showAlert, this returns the CompletableFuture of an Optional ButtonType from
     * StageControl instead of a StagePopUpAlert.
     */
    protected CompletableFuture<Optional<ButtonType>> showAlertWithOptions(String title, String message, Alert.AlertType alertType) {
        return stageControl.showPopUpWithOptions(title, message, alertType);
    }
}
