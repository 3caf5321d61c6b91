/*
 * Shows a live frames-per-second figure in a label. The constructor starts the frame rate
 * calculator and a named background runner that periodically formats the current rate and hands
 * the label update to the JavaFX thread. The runner is also registered with the shutdown service,
 * so it is stopped on application exit even if the window is never closed through close.
 */
package com.obletor.app.ui.controller.preferences;

import com.google.inject.Inject;
import com.obletor.app.main.ShutdownService;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.FrameRateCalculator;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class VideoDiagnosticsController extends StageController {

    private static final String RUNNER_NAME = "OBLETOR FPS Calculator";

    @FXML
    private Label fps;
    @FXML
    private Button closeButton;

    private final ScheduleRunner scheduleRunner;
    private final FrameRateCalculator frameRateCalculator;
    private final JavaFxRunner javaFxRunner;

    @Inject
    public VideoDiagnosticsController(FrameRateCalculator frameRateCalculator, ShutdownService shutdownService,
            ScheduleRunnerInjectory scheduleRunnerInjector, StageControl stageControl, JavaFxRunner javaFxRunner) {
        super(stageControl);
        this.frameRateCalculator = frameRateCalculator;
        this.javaFxRunner = javaFxRunner;

        this.frameRateCalculator.start();

        scheduleRunner = scheduleRunnerInjector.createScheduleRunner(RUNNER_NAME);
        // displayFps runs on the runner's thread, not the JavaFX thread, which is why it must not
        // touch the label directly.
        scheduleRunner.runScheduledTask(this::displayFps, 1000, 1000);

        // Registers the runner's orderly shutdown and its immediate shutdownNow under the runner's
        // name.
        shutdownService.registerShutdownCallback(RUNNER_NAME, () -> scheduleRunner.shutdown(),
                () -> scheduleRunner.shutdownNow());
    }

    private void displayFps() {
        // Rounds to one decimal place, so 59.94 becomes "59.9". The decimal separator follows the
        // default locale.
        String value = String.format("%.1f", frameRateCalculator.getFps());
        javaFxRunner.runLater(() -> fps.setText(value));
    }

    /**
     * Stops the calculator and the periodic runner before closing the window, so neither keeps
     * running for a window that is gone.
     */
    public void close() {
        frameRateCalculator.stop();
        scheduleRunner.shutdown();
        super.closeWindow();
    }

}
