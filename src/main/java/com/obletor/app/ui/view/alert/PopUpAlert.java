/*
 * Wraps a JavaFX Alert built as an application-modal, headerless dialog owned by the given window.
 */
package com.obletor.app.ui.view.alert;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;
import javafx.stage.Window;

public class PopUpAlert {

    private final Alert alert;

    public PopUpAlert(String title, String message, Alert.AlertType alertType, Window stage) {
        alert = new Alert(alertType);
        alert.setTitle(title);
        alert.setContentText(message);
        alert.setHeaderText(null);
        // Owner and modality must be set before the alert is first shown, which JavaFX enforces,
        // so they are fixed here.
        alert.initOwner(stage);
        alert.initModality(Modality.APPLICATION_MODAL);
    }

    public Optional<ButtonType> showAndWait() {
        alert.getDialogPane().toFront();
        return alert.showAndWait();
    }

    public void close() {
        alert.close();
    }
}
