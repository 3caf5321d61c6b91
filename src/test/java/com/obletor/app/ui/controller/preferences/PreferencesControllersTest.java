/*
 * Opens two preference views through ResourceLoader in a bare TestProgram and drives their
 * controllers directly. The video diagnostics view is shown as a modal stage, must report a frame
 * rate above zero and is then closed through its controller. The style loader view starts with the
 * default stylesheet in its text field; after a comma-separated list is typed and reload is
 * called, StylesheetService must report both paths in that order.
 */
package com.obletor.app.ui.controller.preferences;

import static com.obletor.app.main.TestFx.await;
import static com.obletor.app.main.TestFx.call;
import static com.obletor.app.main.TestFx.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obletor.app.main.TestProgram;
import com.obletor.app.ui.services.StylesheetService;
import com.obletor.app.ui.view.loader.ResourceLoader;
import com.obletor.app.ui.view.loader.StageViewResource;
import com.obletor.app.ui.view.loader.ViewResource;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesControllersTest {

    @TempDir
    Path dataDir;

    private TestProgram program;

    @BeforeEach
    void start() {
        program = new TestProgram(dataDir);
    }

    @AfterEach
    void close() {
        program.close();
    }

    @Test
    void videoDiagnosticsShowsTheFrameRate() throws Exception {
        StageViewResource<Parent, VideoDiagnosticsController> view = call(() -> {
            StageViewResource<Parent, VideoDiagnosticsController> stage =
                    program.get(ResourceLoader.class).loadStage("/fxml/preferences/VideoDiagnostics.fxml");
            stage.initModalStage();
            return stage;
        });
        // The label starts empty until the first measurement and may use a decimal comma, for
        // example 59,8, which is turned into 59.8 before parsing.
        Label fps = (Label) view.getRoot().lookup("#fps");

        // the rate at which JavaFX draws frames, measured once a second
        await(() -> !fps.getText().isEmpty() && Double.parseDouble(fps.getText().replace(',', '.')) > 0, "the frame rate shows");
        // The window is closed through its controller so it does not stay open after the test.
        run(() -> view.getController().close());
    }

    @Test
    void styleLoaderReloadsTheStylesheetsTyped() throws Exception {
        ViewResource<Parent, StyleLoaderController> view = call(() -> program.get(ResourceLoader.class)
                .load("/fxml/preferences/StyleLoader.fxml"));
        TextField styleList = (TextField) view.getRoot().lookup("#styleList");
        assertEquals("/fxml/styles.css", styleList.getText());

        run(() -> {
            // The typed text splits on the comma with the space dropped, giving exactly two paths
            // in the order typed.
            styleList.setText("/fxml/styles.css, /fxml/other.css");
            view.getController().reload();
        });

        assertEquals(List.of("/fxml/styles.css", "/fxml/other.css"), program.get(StylesheetService.class).stylesheets());
    }
}
