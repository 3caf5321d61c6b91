/*
 * Draws a check mark from two lines centred on the origin. Their coordinates are recomputed
 * whenever the inherited size changes, and their stroke and width are bound through
 * CustomShape.addAllShapes.
 */
package com.obletor.app.ui.custom;

import java.util.Arrays;
import java.util.List;

import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Shape;

public class CheckMark extends CustomShape {
    private final Line line1 = new Line();
    private final Line line2 = new Line();

    public CheckMark() {
        // The listener is registered before size is set, so the change from 0 to 10 lays out the
        // lines; reversing these lines would leave both lines at the origin until the next resize.
        size.addListener((observable, oldValue, newValue) -> setupShapesToSize());
        size.set(10);
        stroke.set(Color.WHITE);
        strokeWidth.set(2.0);
        addAllShapes(line1, line2);
    }

    private void setupShapesToSize() {
        // Example with size 10: line1 runs from (6.5, -4) to (-2.5, 5) and line2 from (-2.5, 5) to
        // (-6.5, 0). With y growing downward, this gives a short left stroke and a long right
        // stroke rising to the top.
        final double mid = -0.25 * size.getValue();
        final double right = +0.65 * size.getValue();
        final double left = -0.65 * size.getValue();
        final double top = -0.4 * size.getValue();
        final double bottom = +0.5 * size.getValue();

        line1.setStartX(right);
        line1.setStartY(top);
        line1.setEndX(mid);
        line1.setEndY(bottom);

        line2.setStartX(mid);
        line2.setStartY(bottom);
        line2.setEndX(left);
        line2.setEndY(0.0);
    }

    /**
     * This gives same-package tests the lines without widening their visibility.
     */
    TestInternals forTest() {
        return new TestInternals();
    }

    class TestInternals {
        Line getLine1() {
            return line1;
        }

        Line getLine2() {
            return line2;
        }
        List<Shape> getShapes() {
            return Arrays.asList(line1, line2);
        }
    }
}
