/*
 * Base display for MIDI takes, holding stopped, played and playing color schemes. Each scheme's
 * color property is linked to the matching styleable property of the animation pane. Layers are
 * drawn with the static scheme both when they are set up and when the display is refreshed.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.common.TakeDisplay;

public abstract class MidiDisplay extends TakeDisplay<MidiLayer, MidiColorScheme> implements MidiTakeDisplayInterface {

    public MidiDisplay(MidiAnimationPane animationPane,
                       RunState runState,
                       JavaFxRunner javaFxRunner,
                       MidiColorScheme stoppedColorScheme,
                       MidiColorScheme playedColorScheme,
                       MidiColorScheme playingColorScheme) {

        super(animationPane, runState, javaFxRunner, stoppedColorScheme, playedColorScheme, playingColorScheme);

        setupStyleableProperty(stoppedColorScheme.normalColor(), animationPane.stoppedMidiNormalProperty());
        setupStyleableProperty(playedColorScheme.normalColor(), animationPane.playedMidiNormalProperty());
        setupStyleableProperty(playingColorScheme.normalColor(), animationPane.playingMidiNormalProperty());
    }

    protected void updateDisplay() {
        // With no current layer nothing happens. Visual values are refreshed first, so the redraw
        // uses the updated values.
        currentViewLayer.ifPresent(w -> {
            w.updateVisualValues();
            w.displayAllAvailable(getStaticScheme());
        });
    }

    @Override
    protected void initializeLayer(MidiLayer midiLayer) {
        // The layer is sized to the display's current preferred width and height. Its display
        // count is then cleared before everything available is drawn.
        midiLayer.resizeLayer(prefWidth.get(), prefHeight.get());
        midiLayer.clearDisplayCount();
        midiLayer.displayAllAvailable(getStaticScheme());
    }
}
