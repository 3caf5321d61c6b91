/*
 * Runs a window that lists third-party software as hyperlinks. A click on a link hands that link's
 * visible text to ApplicationServices.showDocument, so the shown text is also the target. After
 * initialization, focus moves to the close button, and closing hands off to the inherited
 * closeWindow.
 */
package com.obletor.app.ui.controller.info;

import com.google.inject.Inject;
import com.obletor.app.main.ApplicationServices;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StageControl;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;

public class ThirdPartySoftwareController extends StageController {

    private final ApplicationServices applicationServices;
    private final JavaFxRunner javaFxRunner;

    @FXML private Button close;

    @Inject
    public ThirdPartySoftwareController(ApplicationServices applicationServices,
                                        JavaFxRunner javaFxRunner,
                                        StageControl stageControl) {
        super(stageControl);
        this.applicationServices = applicationServices;
        this.javaFxRunner = javaFxRunner;
    }

    @FXML
    public void initialize() {
        // The focus request is deferred through the runner instead of being made directly inside
        // initialize.
        javaFxRunner.runLater(() -> close.requestFocus());
    }


    @FXML
    public void openInBrowser(ActionEvent event) {
        // The cast needs a Hyperlink as the event source; any other control wired to this handler
        // throws ClassCastException.
        Hyperlink hyperlink = (Hyperlink) event.getSource();

        applicationServices.showDocument(hyperlink.getText());
    }


    @FXML
    public void close() {
        closeWindow();
    }
}
