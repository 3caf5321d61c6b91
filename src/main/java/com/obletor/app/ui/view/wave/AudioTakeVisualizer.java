/*
 * Connects one take's buffers to a display. It owns an audio layer built at construction and hands
 * that layer to the display when the take is shown. Showing installs the layer and paints its
 * resting view, position updates pass straight to the display, and clearing the motion layer
 * repaints the resting view.
 */
package com.obletor.app.ui.view.wave;

import com.obletor.app.audio.buffer.VisualAudioBuffer;
import com.obletor.app.model.take.TakeVisualizer;

public class AudioTakeVisualizer implements TakeVisualizer {
    private final AudioTakeDisplayInterface takeDisplayInterface;
    private final AudioLayer audioLayer;

    public AudioTakeVisualizer(AudioTakeDisplayInterface takeDisplayInterface, VisualAudioBuffer[] buffers, AudioLayerInjectory audioWaveLayerInjectory) {
        this.takeDisplayInterface = takeDisplayInterface;
        audioLayer = audioWaveLayerInjectory.createAudioLayer(buffers);
    }

    public AudioTakeVisualizer(AudioTakeDisplayInterface takeDisplayInterface, VisualAudioBuffer[] buffers, int rangeStart, int rangeEnd,
                               int viewOffset, int viewLength, AudioLayerInjectory audioWaveLayerInjectory) {
        this.takeDisplayInterface = takeDisplayInterface;
        audioLayer = audioWaveLayerInjectory.createAudioLayer(buffers, rangeStart, rangeEnd, viewOffset, viewLength);
    }

    @Override
    public void displayTake() {
        // Installs this take's layer first so the following paint applies to it.
        takeDisplayInterface.setViewLayer(audioLayer);
        takeDisplayInterface.displayStoppedValues();
    }

    @Override
    public void position(int startPosition, int endPosition) {
        takeDisplayInterface.displayPosition(startPosition, endPosition);
    }

    @Override
    public void clearMotionLayer() {
        // Motion is cleared by repainting the stopped view rather than by a separate clear.
        takeDisplayInterface.displayStoppedValues();
    }

    public void clearDisplay() {
        takeDisplayInterface.clearDisplay();
    }
}
