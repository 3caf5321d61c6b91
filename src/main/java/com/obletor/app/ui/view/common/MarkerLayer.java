/*
 * Draws one styled rectangle per measure across the layer, dividing the width evenly among the
 * lead-in, body and tail measures of the current timing value. Each resize throws away the old
 * rectangles and rebuilds them from the timing property's value at that moment, so a timing change
 * shows only after the next resizeLayer call.
 */
package com.obletor.app.ui.view.common;

import com.obletor.app.ui.view.take.DisplayGroupPane;
import com.obletor.core.dto.project.TimingDto;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

public class MarkerLayer {
    private final DisplayGroupPane displayGroupPane = new DisplayGroupPane("marker-layer");
    private final ReadOnlyObjectProperty<TimingDto> partTimingProperty;

    private double width;
    private double height;

    public MarkerLayer(ReadOnlyObjectProperty<TimingDto> partTimingProperty) {
        this.partTimingProperty = partTimingProperty;
    }

    public Pane getRoot() {
        return displayGroupPane.getRoot();
    }

    public Group getGroup() {
        return displayGroupPane.getGroup();
    }

    /**
     * The height is stored before the boxes are built because createMeasureBox reads it from the
     * field rather than from a parameter.
     */
    public void resizeLayer(double width, double height) {
        this.width = width;
        this.height = height;
        ObservableList<Node> displayGroupChildren = displayGroupPane.getGroup().getChildren();
        displayGroupChildren.clear();

        TimingDto timing = partTimingProperty.get();
        int totalMeasures = timing.getLeadIn() + timing.getMeasures() + timing.getTail();
        // With lead-in 1, measures 4, tail 1 and width 600 there are 6 measures, each 100 wide.
        double measureWidth = this.width / totalMeasures;

        for (int measure = 0; measure < timing.getLeadIn(); measure++) {
            Rectangle rectangle = createMeasureBox(measureWidth, measure, "measure-lead-in");
            displayGroupChildren.add(rectangle);
        }
        // Body indices continue from the lead-in, so in that example the first body box has index
        // 1 and starts at x 100.
        for (int measure = timing.getLeadIn(); measure < timing.getLeadIn() + timing.getMeasures(); measure++) {
            Rectangle rectangle = createMeasureBox(measureWidth, measure, "measure-body");
            displayGroupChildren.add(rectangle);
        }
        for (int measure = timing.getLeadIn() + timing.getMeasures(); measure < totalMeasures; measure++) {
            Rectangle rectangle = createMeasureBox(measureWidth, measure, "measure-tail");
            displayGroupChildren.add(rectangle);
        }
    }

    private Rectangle createMeasureBox(double measureWidth, int measure, String styleClass) {
        // Boxes sit edge to edge at whole multiples of the measure width, and each spans the full
        // layer height from the top.
        double xPosition = measure * measureWidth;
        double yPosition = 0.0;

        Rectangle rectangle = new Rectangle(xPosition, yPosition, measureWidth, height);
        ObservableList<String> styleClassList = rectangle.getStyleClass();
        // Every box gets the shared "measure-box" class and also its section class, so CSS can
        // style all boxes or one section.
        styleClassList.add("measure-box");
        styleClassList.add(styleClass);
        return rectangle;
    }
}
