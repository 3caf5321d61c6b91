/*
 * Remembers the last main-window alert it showed, and when a newer one is shown it closes the
 * previous one through runOnJfxThread. Repeated calls therefore replace alerts rather than stack
 * them.
 */
package com.obletor.app.ui.view.alert;

import com.google.inject.Inject;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StagePopUpAlert;

import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.control.Alert;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RepeatableAlert {

    private final AlertServices alertServices;
    private final JavaFxRunner javaFxRunner;
    /**
     * Holds the handle of the most recent alert. getAndSet swaps it atomically, so two concurrent
     * calls each close a different previous alert.
     */
    private final AtomicReference<StagePopUpAlert> currentAlertFuture = new AtomicReference<>();

    @Inject
    private RepeatableAlert(AlertServices alertServices, JavaFxRunner javaFxRunner) {
        this.alertServices = alertServices;
        this.javaFxRunner = javaFxRunner;
    }

    public void showPopUpInMain(String title, String alertMessage, Alert.AlertType type) {
        StagePopUpAlert newFuture = alertServices.showPopUpInMain(title, alertMessage, type);
        // The new alert is requested before the old one is closed, so the old one is returned here
        // to be closed.
        StagePopUpAlert oldFuture = currentAlertFuture.getAndSet(newFuture);
        // close the previous alert if one exists
        try {
            if (oldFuture != null) {
                javaFxRunner.runOnJfxThread(oldFuture::close);
            }
        } catch (Exception e) {
            log.error("Pop-up alert failed to render.", e);
        }
    }

    public void close() {
        // Reads with get, not getAndSet, so the handle stays stored and the next showPopUpInMain
        // will also try to close it.
        StagePopUpAlert oldFuture = currentAlertFuture.get();
        // just close the pop-up
        try {
            if (oldFuture != null) {
                javaFxRunner.runOnJfxThread(oldFuture::close);
            }
        } catch (Exception e) {
            log.error("Pop-up alert failed to render.", e);
        }
    }

}
