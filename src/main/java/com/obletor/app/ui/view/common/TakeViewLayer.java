/*
 * Base for a take layer held in a DisplayGroupPane, keeping two display counters that subclasses
 * use when drawing up to a position or drawing everything available.
 */
package com.obletor.app.ui.view.common;

import com.obletor.app.ui.view.take.DisplayGroupPane;

import javafx.scene.Group;
import javafx.scene.layout.Pane;

public abstract class TakeViewLayer<ColorSchemeT> {
    protected final DisplayGroupPane groupPane;
    protected int displayedWindowCount = 0;
    protected int displayedStaticWindowCount = 0;

    protected TakeViewLayer(String viewId) {
        groupPane = new DisplayGroupPane(viewId);
    }

    public Pane getRoot() {
        return groupPane.getRoot();
    }

    public Group getGroup() {
        return groupPane.getGroup();
    }

    /**
     * TakeDisplay calls this on a backward jump, when showing stopped values and when clearing the
     * display.
     */
    public void clearDisplayCount() {
        displayedWindowCount = 0;
        displayedStaticWindowCount = 0;
    }

    public abstract void displayUpToPosition(int position, ColorSchemeT colorScheme);

    public abstract void displayAllAvailable(ColorSchemeT colorScheme);
}
