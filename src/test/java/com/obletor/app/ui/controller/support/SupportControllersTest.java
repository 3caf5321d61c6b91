/*
 * Exercises the log upload dialog and the update status button against a program started online in
 * a temporary data directory. Each test gets a fresh program in setup and closes it afterwards,
 * and all UI work goes through the call, run and await helpers.
 */
package com.obletor.app.ui.controller.support;

import static com.obletor.app.main.TestFx.await;
import static com.obletor.app.main.TestFx.call;
import static com.obletor.app.main.TestFx.dialogs;
import static com.obletor.app.main.TestFx.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.main.TestMusician;
import com.obletor.app.ui.view.loader.ResourceLoader;
import com.obletor.app.ui.view.loader.StageViewResource;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Parent;
import javafx.scene.control.Button;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SupportControllersTest {

    @TempDir
    Path dataDir;

    private TestMusician program;

    @BeforeEach
    void goOnline() throws Exception {
        program = TestMusician.online(dataDir);
    }

    @AfterEach
    void close() {
        program.close();
    }

    @Test
    void theLogFilesReachTheServerAndTheDialogClosesWithoutAMessage() throws Exception {
        // Loading, making the stage modal and showing it happen in one call, so the first
        // assertion can check that the dialog is up before the upload starts.
        StageViewResource<Parent, UserLogsUploadController> dialog = call(() -> {
            StageViewResource<Parent, UserLogsUploadController> view =
                    program.get(ResourceLoader.class).loadStage("/fxml/support/UserLogsUpload.fxml");
            view.initModalStage();
            view.show();
            return view;
        });
        assertTrue(call(() -> dialog.getController().getStageControl().showingProperty().get()));

        run(() -> dialog.getController().upload());

        // The end of the upload shows only as the stage closing. The empty dialog list then proves
        // that no message was opened.
        await(() -> !dialog.getController().getStageControl().showingProperty().get(), "the dialog closes");
        assertTrue(call(() -> dialogs().isEmpty()));

        // The expected server line carries the byte size of the active log under the working
        // directory's logs folder, so the size read here has to match what was sent.
        long activeLogSize = Files.size(Path.of("logs", "obletor.log-active"));
        assertTrue(program.getOwnServer().printed().contains(String.format(
                "Log file from user %s: obletor.log-active, %d bytes", program.getUserId(), activeLogSize)));
    }

    @Test
    void theUpdateCheckRunsAtLoadAndItsTooltipSaysTheVersionIsCurrent() throws Exception {
        Button downloadUpdate = call(() -> program.get(ResourceLoader.class)
                .<Button, UpdateStatusController>load("/fxml/main/UpdateStatus.fxml").getRoot());

        // The tooltip text is the only sign that the check made at load has answered; with no
        // update, the button stays hidden.
        await(() -> "No updates available".equals(downloadUpdate.getTooltip().getText()), "the check answers");
        assertFalse(downloadUpdate.isVisible());
    }
}
