/*
 * Mutable holder for the scene width and height, kept inside Preferences and serialized with it.
 */
package com.obletor.app.preferences;

/**
 * Keeps layout preferences
 */
public class LayoutPreferences {

    /**
     * 1220 by 700 applies until a setter or loaded JSON overwrites it.
     */
    private double sceneWidth = 1220;
    private double sceneHeight = 700;

    public void setSceneWidth(double sceneWidth) {
        this.sceneWidth = sceneWidth;
    }

    public double getSceneWidth() {
        return sceneWidth;
    }

    public void setSceneHeight(double sceneHeight) {
        this.sceneHeight = sceneHeight;
    }

    public double getSceneHeight() {
        return sceneHeight;
    }

}
