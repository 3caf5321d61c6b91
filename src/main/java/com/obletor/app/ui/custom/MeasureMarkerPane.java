/*
 * A StackPane that adds only a constructor taking Pane children, so only panes can be passed when
 * the pane is built.
 */
package com.obletor.app.ui.custom;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class MeasureMarkerPane extends StackPane {
    public MeasureMarkerPane() {
        super();
    }

    public MeasureMarkerPane(Pane... children) {
        super(children);
    }
}
