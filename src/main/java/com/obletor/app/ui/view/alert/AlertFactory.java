/*
 * Builds a PopUpAlert from the given title, message, alert type and owner stage, configured by its
 * constructor.
 */
package com.obletor.app.ui.view.alert;

import javafx.scene.control.Alert;

public class AlertFactory {

    public PopUpAlert createPopUpAlert(String title, String message, Alert.AlertType alertType, javafx.stage.Stage stage) {
        return new PopUpAlert(title, message, alertType, stage);
    }

}
