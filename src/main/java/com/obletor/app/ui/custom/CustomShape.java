/*
 * A base for small vector marks built from Shapes. A subclass sets the protected size, stroke and
 * strokeWidth properties, lays out its shapes from size, and registers them once with
 * addAllShapes. That call adds the shapes as children and binds each shape's stroke and stroke
 * width to the shared properties, so a single setter restyles every shape at once.
 */
package com.obletor.app.ui.custom;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Parent;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Shape;

public abstract class CustomShape extends Parent {
        /**
         * These fields are protected so subclasses can set them or attach listeners directly; size
         * starts at 0 until a subclass sets it.
         */
        protected ObjectProperty<Paint> stroke = new SimpleObjectProperty<>();
        protected DoubleProperty strokeWidth = new SimpleDoubleProperty();
        protected DoubleProperty size = new SimpleDoubleProperty();

        protected void addAllShapes(Shape... shapes) {
            addChildren(shapes);
            // After binding, setting stroke or strokeWidth on an individual shape throws; change
            // them through this class instead.
            bindStrokes(shapes);
            bindStrokeWidths(shapes);
        }

        private void bindStrokeWidths(Shape... shapes) {
            for( Shape shape: shapes ){
                final DoubleProperty shapeStrokeWidth = shape.strokeWidthProperty();
                // Each shape's width follows this property one way, so later setStrokeWidth calls
                // reach every registered shape.
                shapeStrokeWidth.bind(strokeWidth);
            }
        }

        private void bindStrokes(Shape... shapes) {
            for( Shape shape: shapes ){
                final ObjectProperty<Paint> shapeStroke = shape.strokeProperty();
                shapeStroke.bind(stroke);
            }
        }

        private void addChildren(Shape... shapes) {
            getChildren().addAll(shapes);
        }
    public void setStroke(Paint strokeColor) {
        this.stroke.set(strokeColor);
    }

    public Paint getStroke() {
        return this.stroke.get();
    }

    public double getStrokeWidth() {
        return this.strokeWidth.getValue();
    }

    public void setStrokeWidth(double width) {
        this.strokeWidth.setValue(width);
    }

    /**
     * Changing size fires any listener a subclass has on the property; CheckMark and ExMark use it
     * to recompute their line coordinates.
     */
    public void setSize(double value) {
        this.size.setValue(value);
    }

    public double getSize() {
        return this.size.getValue();
    }
}
