/*
 * Specialises the MIDI overview display to remote MIDI track parts and remote MIDI takes with no
 * behaviour of its own. The base constructor gets all arguments unchanged and sets up the shared
 * display and the pane width.
 */
package com.obletor.app.ui.view.overview;

import com.google.inject.Inject;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.midi.MidiDisplayInjectory;
import com.obletor.app.ui.view.midi.MidiTakeVisualizerInjectory;

public class OverviewRemoteMidiTrackPartDisplay
        extends OverviewMidiTrackPartDisplay<RemoteMidiTrackPart, RemoteMidiTake> {

    @Inject
    public OverviewRemoteMidiTrackPartDisplay(MidiAnimationPane animationPane, RemoteMidiTrackPart trackPart,
            MidiDisplayInjectory midiDisplayInjectory,
            MidiTakeVisualizerInjectory midiTakeVisualizerInjectory,
            LayoutService layoutService) {
        // Passes the arguments in the order the base constructor declares.
        super(animationPane, trackPart, midiDisplayInjectory, midiTakeVisualizerInjectory, layoutService);
    }
}
