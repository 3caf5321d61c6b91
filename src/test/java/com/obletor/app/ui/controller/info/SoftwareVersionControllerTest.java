/*
 * Loads the About view with a fresh program over a temporary data directory. It checks that the
 * logo box has content and that the version and build date labels show fixed expected strings.
 * Try-with-resources closes the program.
 */
package com.obletor.app.ui.controller.info;

import static com.obletor.app.main.TestFx.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obletor.app.main.TestProgram;
import com.obletor.app.ui.view.loader.ResourceLoader;

import java.nio.file.Path;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoftwareVersionControllerTest {

    @TempDir
    Path dataDir;

    @Test
    void aboutShowsTheLogoVersionAndBuildDate() throws Exception {
        try (TestProgram program = new TestProgram(dataDir)) {
            Parent about = call(() -> program.get(ResourceLoader.class)
                    .<Parent, SoftwareVersionController>load("/fxml/info/About.fxml").getRoot());

            // Only the presence of logo children is checked, not what they are.
            assertFalse(((VBox) about.lookup("#logo")).getChildren().isEmpty());
            assertEquals("1.0.6", ((Label) about.lookup("#version")).getText());
            assertEquals("2021-03-22 17:39 UTC", ((Label) about.lookup("#buildDate")).getText());
        }
    }
}
