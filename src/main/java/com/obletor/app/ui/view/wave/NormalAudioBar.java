/*
 * Bar for a peak below the hot zone: a single rectangle in its own group, filled with the normal
 * colour, while the hot colour is ignored.
 */
package com.obletor.app.ui.view.wave;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class NormalAudioBar implements AudioBar {
    private final Group root;
    private final Rectangle normalWave;

    public NormalAudioBar(Rectangle normalWave) {
        this.normalWave = normalWave;
        root = new Group(normalWave);
    }

    @Override
    public Group getRoot() {
        return this.root;
    }

    @Override
    public void displayBar(Color normColor, Color hotColor) {
        normalWave.setFill(normColor);
    }
}
