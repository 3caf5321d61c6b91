/*
 * Waveform display for recording that hands the base class three identical white and red colour
 * schemes. Drawing always uses the played scheme and restarts from the layer's beginning whenever
 * playback jumps back.
 */
package com.obletor.app.ui.view.wave;

import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;

import javafx.scene.paint.Color;

public class RecordAudioDisplay extends AudioDisplay {

    public RecordAudioDisplay(AudioAnimationPane audioAnimationPane, RunState runState, JavaFxRunner javaFxRunner) {
        super(audioAnimationPane, runState, javaFxRunner, new AudioColorScheme(Color.WHITE, Color.RED),
                new AudioColorScheme(Color.WHITE, Color.RED), new AudioColorScheme(Color.WHITE, Color.RED));
    }

    @Override
    protected void initializeLayer(AudioLayer waveLayer) {
        waveLayer.resizeLayer(audioBlockWidth.get(), prefWidth.get(), prefHeight.get());
        waveLayer.clearDisplayCount();
    }

    @Override
    public void displayPosition(int startPosition, int endPosition) {
        currentViewLayer.ifPresent(layer -> {
            // A start below the last one means the region restarted, for example 0 after 3800 when
            // playback wraps. The display count is reset so drawing begins again from the layer's
            // start.
            if (startPosition < lastDisplayedStart) {
                layer.clearDisplayCount();
            }
            layer.displayUpToPosition(endPosition, playedColorScheme);

            // This is remembered after drawing, so the next call compares against the start that
            // was just drawn.
            lastDisplayedStart = startPosition;
        });
    }
}
