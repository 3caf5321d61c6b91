/*
 * Placeholder bar for a window with no derived audio; its empty group draws nothing and colouring
 * it has no effect.
 */
package com.obletor.app.ui.view.wave;

import javafx.scene.Group;
import javafx.scene.paint.Color;

public class NoAudio implements AudioBar {
    private final Group emptyGroup;

    public NoAudio() {
        emptyGroup = new Group();
    }

    @Override
    public Group getRoot() {
        return emptyGroup;
    }

    @Override
    public void displayBar(Color normColor, Color hotColor) {
        // Do nothing.
    }

}
