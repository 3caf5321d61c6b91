/*
 * Shows modal pop-up alerts by handing their creation and display to javaFxRunner.runLater, and
 * returns a handle that is completed from inside that scheduled task. The showPopUp variants
 * complete a future with the PopUpAlert before its blocking showAndWait and wrap it in a
 * StagePopUpAlert, so callers can reach an alert that is still open. showPopUpWithOptions instead
 * completes only when the dialog closes, with the chosen button. showPopUpInMain targets the
 * primary stage from WindowsService.
 */
package com.obletor.app.ui.view.alert;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.ui.services.WindowsService;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StagePopUpAlert;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

@Singleton
public class AlertServices {

    private final JavaFxRunner javaFxRunner;
    private final AlertFactory alertFactory;
    private final WindowsService windowsService;

    /**
     * Collaborators are fetched from the Injector once at construction and kept for the
     * singleton's lifetime.
     */
    @Inject
    public AlertServices(Injector injector) {
        this.javaFxRunner = injector.getInstance(JavaFxRunner.class);
        this.alertFactory = injector.getInstance(AlertFactory.class);
        this.windowsService = injector.getInstance(WindowsService.class);
    }

    public StagePopUpAlert showPopUpInMain(String title, String alertMessage, Alert.AlertType type) {
        try {
            return showPopUp(title, alertMessage, type, windowsService.getPrimaryStage());
        } catch (Exception e) {
            CompletableFuture<PopUpAlert> completableFuture = new CompletableFuture<>();
            completableFuture.completeExceptionally(e);
            return new StagePopUpAlert(completableFuture);
        }
    }

    public StagePopUpAlert showPopUp(String title, String message, Alert.AlertType alertType, javafx.stage.Stage stage) {
        CompletableFuture<PopUpAlert> popUpFuture = new CompletableFuture<>();
        javaFxRunner.runLater(() -> {
            PopUpAlert popUpAlert = alertFactory.createPopUpAlert(title, message, alertType, stage);
            // Completed before showAndWait because showAndWait blocks until the dialog is
            // dismissed; completing afterwards would withhold the alert from the handle while it
            // is on screen.
            popUpFuture.complete(popUpAlert);
            popUpAlert.showAndWait();
        });
        return new StagePopUpAlert(popUpFuture);
    }

    public StagePopUpAlert showPopUp(String title, String message, Alert.AlertType alertType, javafx.stage.Stage stage,
                                     Runnable onCloseAction) {
        CompletableFuture<PopUpAlert> popUpFuture = new CompletableFuture<>();
        javaFxRunner.runLater(() -> {
            PopUpAlert popUpAlert = alertFactory.createPopUpAlert(title, message, alertType, stage);
            popUpFuture.complete(popUpAlert);
            popUpAlert.showAndWait();
            // Runs only after showAndWait returns, that is once the dialog has closed.
            onCloseAction.run();
        });
        return new StagePopUpAlert(popUpFuture);
    }

    public CompletableFuture<Optional<ButtonType>> showPopUpWithOptions(String title, String message,
                                                                        Alert.AlertType alertType,
                                                                        javafx.stage.Stage stage) {
        CompletableFuture<Optional<ButtonType>> popUpFuture = new CompletableFuture<>();
        javaFxRunner.runLater(() -> {
            PopUpAlert popUpAlert = alertFactory.createPopUpAlert(title, message, alertType, stage);
            Optional<ButtonType> buttonType = popUpAlert.showAndWait();
            // Completed after the dialog closes with whatever showAndWait returned, which may be
            // an empty Optional.
            popUpFuture.complete(buttonType);
        });
        return popUpFuture;
    }

}
