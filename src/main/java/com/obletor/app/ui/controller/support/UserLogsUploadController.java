/*
 * Drives a log upload dialog. Pressing upload disables the button and runs the upload as a
 * one-shot task on a newly created schedule runner. The service's completion callback returns to
 * the JavaFX thread, where it shuts that runner down, reports a failure through a popup in the
 * main stage and closes the window. Close just closes the window.
 */
package com.obletor.app.ui.controller.support;

import com.google.inject.Inject;
import com.obletor.app.support.UserLogsUploadService;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.util.ScheduleRunnerInjectory;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;

public class UserLogsUploadController extends StageController {
  @FXML public Button uploadButton;
  @FXML private Button closeButton;

  private final UserLogsUploadService userLogsUploadService;
  private final ScheduleRunnerInjectory scheduleRunnerInjectory;
  private final JavaFxRunner javaFxRunner;

  @Inject
  public UserLogsUploadController(
      UserLogsUploadService userLogsUploadService,
      ScheduleRunnerInjectory scheduleRunnerInjectory,
      JavaFxRunner javaFxRunner,
      StageControl stageControl) {
    super(stageControl);
    this.userLogsUploadService = userLogsUploadService;
    this.scheduleRunnerInjectory = scheduleRunnerInjectory;
    this.javaFxRunner = javaFxRunner;
  }

  @FXML
  public void upload() {
    // Disabling first stops a second click from starting another upload and another runner while
    // this one is running.
    uploadButton.setDisable(true);
    uploadLogs();
  }

  @FXML
  public void close() {
    closeWindow();
  }

  private void uploadLogs() {

    // Each upload gets its own runner, and only the completion callback below shuts it down.
    var scheduleRunner = scheduleRunnerInjectory.createScheduleRunner("Obletor User Log Upload");

    scheduleRunner.runOneShotTask(
        () ->
            userLogsUploadService.uploadUserLogs(
                success ->
                    javaFxRunner.runLater(
                        () -> {
                          scheduleRunner.shutdown();
                          if (!success) {
                            // The popup goes to the main stage rather than this dialog, because
                            // the dialog closes right after in both outcomes.
                            getStageControl().showPopUpInMain(
                                "Upload Failed", "The log files could not be uploaded.", Alert.AlertType.ERROR);
                          }
                          closeWindow();
                        })));
  }
}
