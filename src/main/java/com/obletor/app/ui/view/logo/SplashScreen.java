/*
 * Builds and shows an undecorated startup window with the application logo and a fixed version
 * label, all from the constructor. The constructor registers the Audiowide font, adds the icon,
 * puts the logo and version panes into a centered box and shows the window. close ends the window.
 */
package com.obletor.app.ui.view.logo;

import com.obletor.app.ui.controller.main.ObletorLogo;
import com.obletor.app.ui.services.StylesheetService;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SplashScreen {

    private final Stage splashStage;

    public SplashScreen(Stage splashStage) {
        this.splashStage = splashStage;

        // Registers the font at size 40 so styles can use its family. getResource returns null for
        // a missing file, so the font must be on the classpath or this line throws a
        // NullPointerException.
        Font.loadFont(SplashScreen.class.getResource("/fxml/Audiowide-Regular.ttf").toExternalForm(), 40);

        splashStage.getIcons().add(new Image(SplashScreen.class.getResourceAsStream("/images/Obletor.png")));
        Pane logo = getLogo();
        Pane version = getVersion();

        VBox box = setupBox(logo, version);
        box.setAlignment(Pos.CENTER);

        show(splashStage, box);
    }

    public void close() {
        splashStage.close();
    }

    private void show(Stage splashStage, VBox box) {
        Scene scene = new Scene(box);
        // The default stylesheets are added straight to the scene, not through a StylesheetService
        // instance.
        scene.getStylesheets().addAll(StylesheetService.DEFAULT_STYLESHEETS);
        // initStyle is allowed only before a stage is first shown, so the stage passed in must
        // never have been visible.
        splashStage.initStyle(StageStyle.UNDECORATED);
        splashStage.setScene(scene);
        splashStage.centerOnScreen();
        splashStage.show();
    }

    private VBox setupBox(Pane logo, Pane version) {
        VBox box = new VBox();
        box.getStyleClass().add("section");
        box.setAlignment(Pos.CENTER);
        box.getChildren().add(logo);
        box.getChildren().add(version);
        return box;
    }

    private Pane getVersion() {
        HBox box = new HBox();
        box.getStyleClass().add("properties");
        box.setAlignment(Pos.CENTER);

        Label name = new Label();
        name.getStyleClass().add("name");
        name.setText("VERSION: ");

        Label version = new Label();
        version.getStyleClass().add("value-readonly");
        // The version text is fixed here. The id lets stylesheets and lookups target this label.
        version.setText("1.0.6");
        version.setId("version");

        box.getChildren().addAll(name, version);

        return box;
    }

    private Pane getLogo() {
        VBox box = new VBox();
        box.getStyleClass().add("subsection");
        box.setAlignment(Pos.CENTER);
        box.setId("logo");

        box.getChildren().addAll(ObletorLogo.OBLETOR_NAME);

        return box;
    }
}
