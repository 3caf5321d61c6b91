/*
 * Asks the software status service for an update check when the FXML view initializes, then shows
 * or hides a download button and restyles its icon to match the returned version status. The
 * success and error callbacks both pass through the JavaFX runner before any control is touched,
 * since JavaFX controls may only be changed on the application thread. The download URL sits in an
 * atomic reference shared by the result and error handlers and the button's click handler, which
 * passes it to the website launcher.
 */
package com.obletor.app.ui.controller.support;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.support.SoftwareStatusService;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.util.WebsiteLauncher;
import com.obletor.core.dto.support.VersionCheckSummaryDto;

import java.util.concurrent.atomic.AtomicReference;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.shape.Path;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class UpdateStatusController {
  @FXML private Button downloadUpdate;
  @FXML public Path downloadIcon;

  /**
   * Holds the URL from the latest result, and is set to null in each case where the download
   * button is hidden.
   */
  private final AtomicReference<String> downloadUrl = new AtomicReference<>();
  private final SoftwareStatusService softwareStatusService;
  private final WebsiteLauncher websiteLauncher;
  private final JavaFxRunner javaFxRunner;

  @Inject
  public UpdateStatusController(
      SoftwareStatusService softwareStatusService,
      WebsiteLauncher websiteLauncher,
      JavaFxRunner javaFxRunner) {
    this.softwareStatusService = softwareStatusService;
    this.websiteLauncher = websiteLauncher;
    this.javaFxRunner = javaFxRunner;
  }

  @FXML
  public void initialize() {
    // The first callback receives a summary and the second an error message; each is re-posted to
    // the JavaFX thread.
    softwareStatusService.checkForSoftwareUpdates(
        result -> javaFxRunner.runOnJfxThread(() -> handleResult(result)),
        error -> javaFxRunner.runOnJfxThread(() -> handleError(error)));
  }

  @FXML
  public void openLink() {
    websiteLauncher.launchUri(downloadUrl.get());
  }

  private void handleError(String error) {
    // Expects the download button to have a tooltip already set from the FXML.
    downloadUpdate.getTooltip().setText("Update check failed");
    downloadUrl.set(null);
    downloadUpdate.setVisible(false);
    log.error("Failed to retrieve software updates from server due to {}.", error);
  }

  private void handleResult(VersionCheckSummaryDto result) {
    var versionStatus = result.getVersionStatus();

    // There is no default branch, so a status other than these three leaves the button, tooltip,
    // URL and icon as they were.
    switch (versionStatus) {
      case CURRENT:
        downloadUpdate.getTooltip().setText("No updates available");
        downloadUrl.set(null);
        downloadUpdate.setVisible(false);
        // Clearing removes any required or available style left by an earlier result.
        downloadIcon.getStyleClass().clear();
        break;
      case UPDATE_REQUIRED:
        downloadUpdate.getTooltip().setText(String.format("Update %s Required", result.getCurrentVersion()));
        downloadUrl.set(result.getDownloadUrl());
        downloadUpdate.setVisible(true);
        // Clearing before adding leaves exactly one status class on the icon.
        downloadIcon.getStyleClass().clear();
        downloadIcon.getStyleClass().add("update-status-required");
        break;
      case UPDATE_AVAILABLE:
        downloadUpdate.getTooltip().setText(String.format("Update %s Available", result.getCurrentVersion()));
        downloadUrl.set(result.getDownloadUrl());
        downloadUpdate.setVisible(true);
        downloadIcon.getStyleClass().clear();
        downloadIcon.getStyleClass().add("update-status-available");
        break;
    }
  }
}
