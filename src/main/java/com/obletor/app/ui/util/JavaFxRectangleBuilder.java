/*
 * Configures one JavaFX Rectangle through chained setters. Each call changes the same Rectangle at
 * once, and build returns that instance rather than a new one.
 */
package com.obletor.app.ui.util;

import javafx.scene.shape.Rectangle;

public class JavaFxRectangleBuilder {
    private final Rectangle rectangle = new Rectangle();

    private JavaFxRectangleBuilder() {}

    public static JavaFxRectangleBuilder builder() {
        return new JavaFxRectangleBuilder();
    }

    public JavaFxRectangleBuilder position(double upperLeftX, double upperLeftY) {
        rectangle.setX(upperLeftX);
        rectangle.setY(upperLeftY);

        return this;
    }

    public JavaFxRectangleBuilder dimensions(double width, double height) {
        rectangle.setWidth(width);
        rectangle.setHeight(height);

        return this;
    }

    /**
     * Width and height here are the horizontal and vertical diameters of the rounded corner arcs,
     * not radii.
     */
    public JavaFxRectangleBuilder cornerArc(double width, double height) {
        rectangle.setArcWidth(width);
        rectangle.setArcHeight(height);

        return this;
    }

    public JavaFxRectangleBuilder addStyleClass(String styleClass) {
        rectangle.getStyleClass().add(styleClass);

        return this;
    }

    public Rectangle build() {
        return rectangle;
    }
}
