/*
 * Bar for a peak that reaches the hot zone, drawn as two stacked rectangles in one group: the
 * lower part takes the normal colour and the tip takes the hot colour.
 */
package com.obletor.app.ui.view.wave;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class HotAudioBar implements AudioBar {
    private final Rectangle normalWave;
    private final Rectangle hotWave;
    private final Group root;

    public HotAudioBar(Rectangle normalWave, Rectangle hotWave) {
        this.normalWave = normalWave;
        this.hotWave = hotWave;

        this.root = new Group(normalWave, hotWave);
    }

    @Override
    public Group getRoot() {
        return this.root;
    }

    @Override
    public void displayBar(Color normColor, Color hotColor) {
        normalWave.setFill(normColor);
        hotWave.setFill(hotColor);
    }
}
