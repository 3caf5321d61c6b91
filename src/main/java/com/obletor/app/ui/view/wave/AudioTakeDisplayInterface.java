/*
 * Operations a take visualizer needs from the display that draws its layer.
 */
package com.obletor.app.ui.view.wave;

public interface AudioTakeDisplayInterface {
    void setViewLayer(AudioLayer audioLayer);
    void displayStoppedValues();
    void displayPosition(int startPosition, int endPosition);
    void clearDisplay();
}
