/*
 * Displays the application logo with the version and build date from Version, filled in once when
 * FXML calls initialize. Closing hands off to the inherited closeWindow.
 */
package com.obletor.app.ui.controller.info;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.controller.main.ObletorLogo;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

@Singleton
public class SoftwareVersionController extends StageController {

    @FXML private VBox logo;
    @FXML private Label version;
    @FXML private Label buildDate;
    @FXML private Button close;

    @Inject
    public SoftwareVersionController(StageControl stageControl) {
        super(stageControl);
    }

    @FXML
    public void initialize() {

        logo.getChildren().add(ObletorLogo.createLogoName(0.5));

        // Both texts are compile-time constants, so they change only when the application is
        // rebuilt.
        version.setText(Version.VERSION);
        buildDate.setText(Version.BUILD_DATE);
    }

    @FXML
    public void close() {
        closeWindow();
    }
}
