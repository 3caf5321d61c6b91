/*
 * Wraps one child node in a stack pane whose ID is the prefix plus the child's ID, and asks for
 * drag detection while the mouse drags it.
 */
package com.obletor.app.ui.custom.dragndrop;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/**
 *  A container that holds nodes within the VBoxDragPane
 */
public class DraggablePane extends StackPane {
    public static final String DRAGGABLE_ID_PREFIX = "draggable-";

    public DraggablePane(Node child) {
        super(child);
        setId(DRAGGABLE_ID_PREFIX + child.getId());

        setOnMouseDragged(event -> {
            // Becoming mouse-transparent lets later drag events reach the nodes underneath this
            // pane.
            setMouseTransparent(true);
            event.setDragDetect(true);
        });
    }

    public Node getContent() {
        return getChildren().get(0);
    }
}
