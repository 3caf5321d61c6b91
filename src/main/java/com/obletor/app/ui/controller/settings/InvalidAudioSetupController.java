/*
 * Gives its window two actions: exit calls the injected SystemExit's exit, while proceed closes
 * only this window and lets the application continue.
 */
package com.obletor.app.ui.controller.settings;

import com.google.inject.Inject;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.SystemExit;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class InvalidAudioSetupController extends StageController {

    private final SystemExit systemExit;
    @FXML private Button proceed;
    @FXML private Button exit;

    @Inject
    public InvalidAudioSetupController(SystemExit systemExit, StageControl stageControl) {
        super(stageControl);
        this.systemExit = systemExit;
    }

    @FXML
    public void exit() {
        systemExit.exit();
    }

    @FXML
    public void proceed() {
        closeWindow();
    }
}
