package com.obletor.app.ui.services;

import com.google.inject.Singleton;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.paint.Color;

/**
 * Stores the stylesheets to be used by all scenes in the application, and synchronizes the 
 * stylesheets with all scenes.
 */
@Singleton
public class StylesheetService {
    public static final Color LIGHT_MAIN = new Color(0.788235294117647, 0.9411764705882353, 
            1.0, 1.0);
    
    public static final String[] DEFAULT_STYLESHEETS = {
        "/fxml/styles.css"
    };
    
    /**
     * Starts with the default stylesheets. Changes here reach every scene passed to
     * bindStylesheets.
     */
    private final ObservableList<String> stylesheets = FXCollections.observableArrayList(DEFAULT_STYLESHEETS);

    /**
     * The destination is replaced with this list's content and then mirrors later changes, so it
     * should not be edited directly.
     */
    public void bindStylesheets(ObservableList<String> destStylesheets) {
        Bindings.bindContent(destStylesheets, stylesheets);
    }
    
    public ObservableList<String> stylesheets() {
        return stylesheets;
    }
}
