/*
 * Wraps a JavaFX Scene given at construction and passes its width, height and live stylesheet list
 * straight through, so editing the returned list restyles the wrapped scene.
 */
package com.obletor.app.ui.view.scene;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.collections.ObservableList;
import javafx.scene.Scene;

/**
 * The scene of the main window.
 */
public class MainScene {

    private final Scene scene;

    public MainScene(Scene scene) {
        this.scene = scene;
    }

    public Scene getScene() {
        return scene;
    }

    public ReadOnlyDoubleProperty widthProperty() {
        return scene.widthProperty();
    }

    public ReadOnlyDoubleProperty heightProperty() {
        return scene.heightProperty();
    }

    public ObservableList<String> getStylesheets() {
        return scene.getStylesheets();
    }
}
