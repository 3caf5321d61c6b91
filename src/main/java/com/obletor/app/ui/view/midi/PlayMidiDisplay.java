/*
 * A MidiDisplay set up the same way as the overview display: a saturated main colour for the first
 * and third schemes and the stylesheet colour for the middle one.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.StylesheetService;
import com.obletor.app.ui.util.JavaFxRunner;

import javafx.scene.paint.Color;

public class PlayMidiDisplay extends MidiDisplay {

    /**
     * Hue is turned one degree and saturation is multiplied by five, which deriveColor caps at
     * full saturation.
     */
    private static final Color PLAY_MAIN = StylesheetService.LIGHT_MAIN.deriveColor(1.0, 5.0, 1.0, 1.0);

    public PlayMidiDisplay(
            MidiAnimationPane midiTakeView,
            RunState runState,
            JavaFxRunner javaFxRunner) {
        super(midiTakeView, runState, javaFxRunner,
                new MidiColorScheme(PLAY_MAIN),
                new MidiColorScheme(StylesheetService.LIGHT_MAIN),
                new MidiColorScheme(PLAY_MAIN));
    }
}
