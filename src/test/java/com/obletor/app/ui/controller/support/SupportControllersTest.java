package com.obletor.app.ui.controller.support;

import static com.obletor.app.main.OnlineTestProgram.await;
import static com.obletor.app.main.OnlineTestProgram.onFx;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.main.OnlineTestProgram;
import com.obletor.app.ui.view.loader.ResourceLoader;
import com.obletor.app.ui.view.loader.StageViewResource;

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

    private OnlineTestProgram program;

    @BeforeEach
    void goOnline() throws Exception {
        OnlineTestProgram.startJavaFx();
        program = new OnlineTestProgram(dataDir);
    }

    @AfterEach
    void close() {
        program.close();
    }

    @Test
    void theLogUploadIsRefusedAndTheDialogCloses() throws Exception {
        StageViewResource<Parent, UserLogsUploadController> dialog = onFx(() -> {
            StageViewResource<Parent, UserLogsUploadController> view =
                    program.get(ResourceLoader.class).loadStage("/fxml/support/UserLogsUpload.fxml");
            view.initModalStage();
            view.show();
            return view;
        });
        assertTrue(onFx(() -> dialog.getController().getStageControl().showingProperty().get()));

        onFx(() -> { dialog.getController().upload(); return null; });

        await(() -> !dialog.getController().getStageControl().showingProperty().get(), "the dialog closes");
    }

    @Test
    void theUpdateCheckRunsAtLoadAndItsTooltipSaysItFailed() throws Exception {
        Button downloadUpdate = onFx(() -> program.get(ResourceLoader.class)
                .<Button, UpdateStatusController>load("/fxml/main/UpdateStatus.fxml").getRoot());

        await(() -> "Update check failed".equals(downloadUpdate.getTooltip().getText()), "the check fails");
        assertFalse(downloadUpdate.isVisible());
    }
}
