/*
 * Edit-mode MIDI display that uses blue for the stopped and played schemes and red while playing.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;

import javafx.scene.paint.Color;

public class EditMidiDisplay extends MidiDisplay {
    public EditMidiDisplay(MidiAnimationPane midiTakeView,
                           RunState runState,
                           JavaFxRunner javaFxRunner) {
        super(midiTakeView,
                runState,
                javaFxRunner,
                new MidiColorScheme(Color.BLUE),
                new MidiColorScheme(Color.BLUE),
                new MidiColorScheme(Color.RED));
    }

    /**
     * Only calls the parent, which widens updateDisplay from protected to public so code outside
     * the package can refresh the display.
     */
    @Override
    public void updateDisplay() {
        super.updateDisplay();
    }
}
