/*
 * Specialises the MIDI overview display to owner MIDI track parts and owner MIDI takes without
 * adding behaviour. Each argument passes straight to the base constructor, which builds the shared
 * display and binds the pane width.
 */
package com.obletor.app.ui.view.overview;

import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.midi.MidiDisplayInjectory;
import com.obletor.app.ui.view.midi.MidiTakeVisualizerInjectory;

public class OverviewOwnerMidiTrackPartDisplay
        extends OverviewMidiTrackPartDisplay<OwnerMidiTrackPart, OwnerMidiTake> {

    public OverviewOwnerMidiTrackPartDisplay(MidiAnimationPane animationPane,
            OwnerMidiTrackPart ownerMidiTrackPart,
            MidiDisplayInjectory midiDisplayInjectory,
            MidiTakeVisualizerInjectory midiTakeVisualizerInjectory,
            LayoutService layoutService) {
        // Arguments are passed in the base constructor's order.
        super(animationPane, ownerMidiTrackPart, midiDisplayInjectory, midiTakeVisualizerInjectory, layoutService);
    }
}
