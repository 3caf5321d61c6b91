/*
 * Audio display with the same default colours as the overview display: the light main colour when
 * stopped or played, dark grey while playing, and red for hot parts in each; it does not override
 * the resting-scheme choice.
 */
package com.obletor.app.ui.view.wave;

import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.services.StylesheetService;
import com.obletor.app.ui.util.JavaFxRunner;

import javafx.scene.paint.Color;

public class PlayAudioDisplay extends AudioDisplay {
    public PlayAudioDisplay(AudioAnimationPane audioAnimationPane, RunState runState, JavaFxRunner javaFxRunner) {
        super(audioAnimationPane, runState, javaFxRunner, new AudioColorScheme(StylesheetService.LIGHT_MAIN, Color.RED),
                new AudioColorScheme(Color.DARKGREY, Color.RED), new AudioColorScheme(StylesheetService.LIGHT_MAIN, Color.RED));
    }
}
