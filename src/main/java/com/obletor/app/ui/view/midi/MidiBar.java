/*
 * Wraps a note rectangle in a Group so it can be added to a scene as one node. displayBar recolors
 * the rectangle's fill.
 */
package com.obletor.app.ui.view.midi;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class MidiBar {

    private final Group root;
    private final Rectangle noteBar;

    public MidiBar(Rectangle noteBar) {
        this.noteBar = noteBar;
        this.root = new Group(noteBar);
    }

    public Group getRoot() {
        return root;
    }

    public void displayBar(Color normColor) {
        this.noteBar.setFill(normColor);
    }
}
