/*
 * Turns a loaded view whose controller is a StageController into a separate window. initModalStage
 * builds a Stage around the root, hands the scene's stylesheets to StylesheetService and adds the
 * application icon. It then passes both root and stage to the controller's StageControl. show and
 * showAndWait act only through that StageControl, so initModalStage has to run before either of
 * them.
 */
package com.obletor.app.ui.view.loader;

import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.services.StylesheetService;
import com.obletor.app.ui.view.util.StageControl;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class StageViewResource<N extends Parent, C extends StageController> extends BaseResource<N, C> {

    private final StylesheetService stylesheetService;

    public StageViewResource(N root, C controller, StylesheetService stylesheetService) {
        super(root, controller);
        this.stylesheetService = stylesheetService;
    }

    /**
     * Owner and modality are set right after the stage is created, before it is ever shown, which
     * JavaFX requires.
     */
    public void initModalStage(Window window) {
        Stage stage = createStage();
        stage.initOwner(window);
        stage.initModality(Modality.WINDOW_MODAL);
    }

    public void initModalStage() {
        Stage stage = createStage();
        stage.initModality(Modality.WINDOW_MODAL);
    }

    private Stage createStage() {
        Parent parent = root;
        Stage stage = createStage(parent);
        stage.getIcons().add(new Image(StageViewResource.class.getResourceAsStream("/images/Obletor.png")));

        // The stage is not kept in this class. It reaches callers only through the controller's
        // StageControl, and each call builds a new stage and passes it to setStage again.
        StageControl closer = controller.getStageControl();
        closer.setParent(parent);
        closer.setStage(stage);

        return stage;
    }

    private Stage createStage(Parent parent) {
        Scene scene = new Scene(parent);
        stylesheetService.bindStylesheets(scene.getStylesheets());
        Stage stage = new Stage();
        stage.setScene(scene);
        return stage;
    }

    public void showAndWait() {
        controller.getStageControl().showAndWait();
    }

    public void show() {
        controller.getStageControl().show();
    }
}
