package com.obletor.app.ui.custom.dragndrop;

import java.util.Optional;
import java.util.function.BiConsumer;

import javafx.scene.layout.Pane;

/**
 * Represents a spot in the VBox where a node can be dropped.  Used with drag-and-drop actions.
 */
public class DragDropPoint extends Pane {
    private static final String NORMAL_STYLE = "drop-spot";
    private static final String TARGET_STYLE = "drop-spot-target";

    /**
     * Empty until onMoveDrop is called; firing before then does nothing.
     */
    private Optional<BiConsumer<String, Integer>> onMoveDrop = Optional.empty();
    private int listIndex;

    /**
     * @param width the width to use for the drop spot
     * @param height  the height to use for the drop spot
     */
    public DragDropPoint(double width, double height) {
        setPrefSize(width, height);
        getStyleClass().add(NORMAL_STYLE);

        setOnMouseDragEntered(event -> {
            getStyleClass().add(TARGET_STYLE);
        });

        setOnMouseDragExited(event -> {
            // removeAll drops every copy of the target class, because drag-entered adds it again
            // each time and the style class list keeps duplicates.
            getStyleClass().removeAll(TARGET_STYLE);
        });
    }

    /**
     * @param listIndex the index of this drop spot within the list of drop spots.
     */
    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    /**
     * @param moveDrop the action to take when a "drag" command finishes "dropping".  The first item of the BiConsumer
     *                 is the ID of the draggable object that started the drag.  The second item is the index of the DropSpot
     *                 within the list of drop spots.
     */
    public void onMoveDrop(BiConsumer<String, Integer> moveDrop) {
        onMoveDrop = Optional.of(moveDrop);
    }

    /**
     * Internally fires the moveDrop event.
     *
     * @see #onMoveDrop
     * @param id the ID of the draggable object that is being dropped.
     */
    public void fireMoveDrop(String id) {
        // Passes the index from the last setListIndex call, or 0 if it was never set.
        onMoveDrop.ifPresent(m -> m.accept(id, listIndex));
    }
}
