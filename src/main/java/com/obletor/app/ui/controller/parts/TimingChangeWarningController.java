/*
 * Backs a modal warning about timing changes. Its only action, close, shuts the window through the
 * stage control given to the base class.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TimingChangeWarningController extends StageController {
    
    @FXML
    private Button closeButton;
    
    @Inject
    public TimingChangeWarningController(StageControl stageControl) {
        super(stageControl);
    }
    
    public void close() {
        closeWindow();
    }
    
}
