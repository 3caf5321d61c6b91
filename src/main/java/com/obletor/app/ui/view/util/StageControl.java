/*
 * Holds a window's root node and Stage and forwards window operations and pop-up alerts to them.
 * closeWindow and setOnCloseHandler reach the window through the parent's scene, so setParent must
 * come first. The show, property, always-on-top and pop-up calls use the stage directly and need
 * setStage first; only sizeToScene checks for a missing stage. Pop-ups go through AlertServices
 * with this stage as owner, except showPopUpInMain.
 */
package com.obletor.app.ui.view.util;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.alert.AlertServices;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class StageControl {
	private Parent parent;
	private Stage stage;
	private final JavaFxRunner javaFxRunner;
	private final AlertServices alertServices;

	/**
	 * Both dependencies are resolved once here from the injector, so each StageControl keeps the
	 * instances it got at construction.
	 */
	@Inject
	public StageControl(
			Injector injector) {
		this.javaFxRunner = injector.getInstance(JavaFxRunner.class);
		this.alertServices = injector.getInstance(AlertServices.class);
	}

	public void closeWindow() {
		// Closing is deferred through the runner, and the window is looked up from the parent's
		// scene when the task runs, not at call time.
		javaFxRunner.runLater(() -> {
				// The cast assumes the scene sits in a Stage.
				Stage stage = (Stage) parent.getScene().getWindow();
				stage.close();
		
			});
    }
    public void setOnCloseHandler(EventHandler<WindowEvent> eventHandler) {
    	Window window = parent
		        .getScene()
		        .getWindow();
    	window.setOnCloseRequest(eventHandler);
    }
	public void setParent(Parent parent) {
		this.parent = parent;
	}
	public void setStage(Stage stage) {
		this.stage = stage;
	}
	/**
	 * Blocks the caller until the stage is hidden, as Stage.showAndWait does.
	 */
	public void showAndWait() {
		stage.showAndWait();
	}
	public void show() {
		stage.show();
	}
	public void sizeToScene() {
		if(stage != null) {
			stage.sizeToScene();
		}
	}
	public ReadOnlyBooleanProperty showingProperty() {
		return stage.showingProperty();
	}
	public void setAlwaysOnTop(boolean alwaysOnTop) {
		stage.setAlwaysOnTop(alwaysOnTop);
	}
	public Stage getStage() {
		return stage;
	}
	public StagePopUpAlert showPopUp(String title, String message, Alert.AlertType alertType) {
		return alertServices.showPopUp(title, message, alertType, stage);
	}
	public StagePopUpAlert showPopUp(String title, String message, Alert.AlertType alertType, Runnable onClose) {
		return alertServices.showPopUp(title, message, alertType, stage, onClose);
	}
	public StagePopUpAlert showPopUpInMain(String title, String message, Alert.AlertType alertType) {
		return alertServices.showPopUpInMain(title, message, alertType);
	}
	public CompletableFuture<Optional<ButtonType>> showPopUpWithOptions(String title, String message, Alert.AlertType alertType) {
		return alertServices.showPopUpWithOptions(title, message, alertType, stage);
	}
}
