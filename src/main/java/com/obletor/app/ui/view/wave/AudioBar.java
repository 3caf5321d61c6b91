/*
 * One drawable waveform bar that can be recoloured on demand.
 */
package com.obletor.app.ui.view.wave;

import javafx.scene.Group;
import javafx.scene.paint.Color;

public interface AudioBar {
    Group getRoot();
    void displayBar(Color normColor, Color hotColor);
}
