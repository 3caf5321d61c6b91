/*
 * Audio display with fixed default colours: the light main colour when stopped or played, dark
 * grey while playing, and red for hot parts in all three schemes.
 */
package com.obletor.app.ui.view.wave;

import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.services.StylesheetService;
import com.obletor.app.ui.util.JavaFxRunner;

import javafx.scene.paint.Color;

public class OverviewAudioDisplay extends AudioDisplay {
    public OverviewAudioDisplay(AudioAnimationPane audioAnimationPane, RunState runState, JavaFxRunner javaFxRunner) {
        super(audioAnimationPane, runState, javaFxRunner, new AudioColorScheme(StylesheetService.LIGHT_MAIN, Color.RED),
                new AudioColorScheme(Color.DARKGREY, Color.RED), new AudioColorScheme(StylesheetService.LIGHT_MAIN, Color.RED));
    }

    /**
     * The resting view is drawn in the stopped colours.
     */
    @Override
    protected AudioColorScheme getStaticScheme() {
        return stoppedColorScheme;
    }
}
