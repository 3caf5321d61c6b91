/*
 * Draws a right-pointing outline triangle from three lines, sized by the size property inherited
 * from CustomShape, with stroke colour and width defaults. A listener recomputes every endpoint
 * whenever size changes, and a test view gives package access to the lines.
 */
package com.obletor.app.ui.custom;

import java.util.Arrays;
import java.util.List;

import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Shape;

public class PlayArrow extends CustomShape {

    private final Line line1 = new Line();
    private final Line line2 = new Line();
    private final Line line3 = new Line();

    public PlayArrow() {

        // Registered before the default size is set, so that assignment can place the lines.
        size.addListener((observable, oldValue, newValue) -> setupShapesToSize());

        // defaults
        size.set(10.0);
        stroke.set(Color.WHITE);
        strokeWidth.set(2.0);

        addAllShapes(line1, line2, line3);
    }

    private void setupShapesToSize() {
        double middle = 0.0;
        // For size 10 the vertices are (-10,-10), (10,0) and (-10,10): a triangle 20 wide and 20
        // tall, centred on the origin.
        double right = 1.0 * size.getValue();
        double left = -1.0 * size.getValue();
        double top = -1.0 * size.getValue();
        double bottom = 1.0 * size.getValue();

        // 'point' to right
        line1.setStartX(left);
        line1.setStartY(top);
        line1.setEndX(right);
        line1.setEndY(middle);

        line2.setStartX(left);
        line2.setStartY(bottom);
        line2.setEndX(right);
        line2.setEndY(middle);

        line3.setStartX(left);
        line3.setStartY(top);
        line3.setEndX(left);
        line3.setEndY(bottom);
    }

    TestInternals forTest() {
        return new TestInternals();
    }

    /**
     * Expose internals for testing
     */
    class TestInternals {
        Line getLine1() {
            return line1;
        }

        Line getLine2() {
            return line2;
        }

        Line getLine3() {
            return line3;
        }

        List<Shape> getShapes() {
            return Arrays.asList(line1, line2, line3);
        }
    }
}
