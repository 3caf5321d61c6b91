/*
 * Draws an X as two diagonal lines across a square whose side equals size, centred on the origin.
 * The geometry is recomputed whenever size changes.
 */
package com.obletor.app.ui.custom;

import java.util.Arrays;
import java.util.List;

import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Shape;

public class ExMark extends CustomShape {
    private final Line line1 = new Line();
    private final Line line2 = new Line();

    public ExMark() {
        // The listener goes on before size is set, so the set to 10.0 triggers the first layout of
        // both lines.
        size.addListener((observable, oldValue, newValue) -> setupShapesToSize());
        size.set(10.0);
        stroke.set(Color.WHITE);
        strokeWidth.set(2.0);
        addAllShapes(line1, line2);
    }

    private void setupShapesToSize() {
        // Example with size 10: line1 runs from (-5, 5) to (5, -5) and line2 from (-5, -5) to (5,
        // 5), crossing at the origin.
        final double left = -0.5 * getSize();
        final double top = -0.5 * getSize();
        final double right = 0.5 * getSize();
        final double bottom = 0.5 * getSize();

        line1.setStartX(left);
        line1.setStartY(bottom);
        line1.setEndX(right);
        line1.setEndY(top);
        line2.setStartX(left);
        line2.setStartY(top);
        line2.setEndX(right);
        line2.setEndY(bottom);
    }

    /**
     * This gives same-package tests the lines and the shape list.
     */
    TestInternals forExMarkTest() {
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
