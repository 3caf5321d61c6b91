/*
 * Builds a Circle through chained calls that set the center, radius and style classes on a single
 * instance created by builder().
 */
package com.obletor.app.ui.util;

import javafx.scene.shape.Circle;

/**
 * Builder for a Circle object.
 */
public class JavaFxCircleBuilder {
    
    private final Circle circle;

    private JavaFxCircleBuilder() {
        this.circle = new Circle();
    }

    public static JavaFxCircleBuilder builder() {
        return new JavaFxCircleBuilder();
    }

    public JavaFxCircleBuilder center(double centerX, double centerY) {
        circle.setCenterX(centerX);
        circle.setCenterY(centerY);
        return this;
    }
    
    public JavaFxCircleBuilder radius(double radius) {
        circle.setRadius(radius);
        return this;
    }

    /**
     * Style classes accumulate, and adding the same class twice stores it twice.
     */
    public JavaFxCircleBuilder addStyleClass(String styleClass) {
        circle.getStyleClass().add(styleClass);
        return this;
    }

    /**
     * Returns the same Circle every time, so builder calls made after build still change it.
     */
    public Circle build() {
        return circle;
    }

}
