/*
 * A toggle button that swaps between two polygon graphics and, when given a content node, hides it
 * on select and restores it on deselect. The selectedProperty listener is the single path:
 * processSelected picks the graphic and calls collapse or expand.
 */
package com.obletor.app.ui.custom;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;

public class CollapseExpandToggleButton extends ToggleButton {
    /**
     * EXPAND is a 10 by 10 square and COLLAPSE a 10 by 2 bar, both centred. They are kept per
     * instance because a JavaFX node can sit in only one place in the scene graph.
     */
    private final Shape EXPAND = getPolygon(-5.0, -5.0,  5.0, -5.0,  5.0, 5.0, -5.0, 5.0);
    private final Shape COLLAPSE = getPolygon(-5.0, -1.0,  5.0, -1.0,  5.0, 1.0, -5.0, 1.0);
    private final ObjectProperty<Node> viewContent = new SimpleObjectProperty<>();

    public CollapseExpandToggleButton() {
        super();
        // A new button starts deselected, so it shows the bar graphic to match.
        setGraphic(COLLAPSE);
        BooleanProperty buttonSelected = selectedProperty();
        buttonSelected.addListener((observable, oldValue, newValue) -> processSelected(newValue));
    }

    public void setContent(Node viewContent) {
        this.viewContent.set(viewContent);
    }

    public Node getContent() {
        return viewContent.get();
    }

    public ObjectProperty<Node> contentProperty() {
        return viewContent;
    }

    private void processSelected(Boolean selected) {
        // Content is optional; with none set, only the graphic changes.
        Node node = viewContent.get();
        boolean isSelected = selected;
        // Note: false is COLLAPSE, true is EXPAND
        if (isSelected) {
            setGraphic(EXPAND);
            // Args, how to generalize.... Need for specific approach here for visible and managed
            if (node != null) { collapse(node);}
        } else {
            setGraphic(COLLAPSE);
            if (node != null) { expand(node);}
        }
    }

    private void expand(Node view) {
        view.setVisible(true);
        view.setManaged(true);
    }

    private void collapse(Node view) {
        view.setVisible(false);
        view.setManaged(false);
    }

    /**
     * The control-shape style class lets a stylesheet colour both graphics.
     */
    private static Polygon getPolygon(double... points) {
        Polygon polygon = new Polygon(points);
        polygon.getStyleClass().add("control-shape");
        return polygon;
    }
}
