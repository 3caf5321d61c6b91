/*
 * Thin wrapper over a JavaFX canvas GraphicsContext that forwards the fill colour, rectangle fills
 * and clears unchanged, giving drawing code a type it can take in place of the context.
 */
package com.obletor.app.ui.view.wave;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class GraphicsAdaptor {
    private final GraphicsContext g2d;

    public GraphicsAdaptor(GraphicsContext graphicsContext2D) {
        g2d = graphicsContext2D;
    }

    public void setFill(Color normColor) {
        g2d.setFill(normColor);
    }

    public void fillRect(double x, double y, double width,  double height) {
        g2d.fillRect(x, y, width, height);
    }

    public void clearRect(double x, double y, double width,  double height) {
        g2d.clearRect(x, y, width, height);
    }
}
