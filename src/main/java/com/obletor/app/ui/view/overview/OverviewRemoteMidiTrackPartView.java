/*
 * Overview row for a remote MIDI track part. It builds a MIDI display on the controller's current
 * animation pane and forwards the view's show, reset and clear calls to it.
 */
package com.obletor.app.ui.view.overview;

import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.ui.controller.overview.OverviewRemoteMidiTrackPartController;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ViewResource;

public class OverviewRemoteMidiTrackPartView extends
        OverviewTrackPartView<OverviewRemoteMidiTrackPartController, RemoteMidiTrackPart, RemoteMidiTake> {

    private final OverviewRemoteMidiTrackPartDisplay midiDisplay;
    private final RemoteMidiTrackPart trackPart;

    public OverviewRemoteMidiTrackPartView(
            ViewResource<MidiAnimationPane, OverviewRemoteMidiTrackPartController> resource,
            RemoteMidiTrackPart trackPart,
            OverviewTrackPartDisplayInjectory displayInjectory,
            JavaFxRunner javaFxRunner) {
        super(resource, trackPart, javaFxRunner);
        this.trackPart = trackPart;
        var controller = resource.getController();
        // The pane comes from the controller that was loaded with the resource.
        midiDisplay = displayInjectory.createTrackMidiDisplay(controller.getCurrentAnimationPane(),
                trackPart);
        // Renders the current take immediately rather than waiting for a later showPositions call.
        midiDisplay.showPositions();
    }

    @Override
    public void showPositions() {
        midiDisplay.showPositions();
    }

    @Override
    public void resetTrackPartTiming() {
        // Each take's cached visualizer is removed before redrawing, so the current take is
        // rebuilt from its sequence. Redrawing first would keep using the old visualizer.
        midiDisplay.resetTakes(trackPart.getTakes());
        midiDisplay.showPositions();
    }

    @Override
    public void clearTake() {
        midiDisplay.clearTake();
    }
}
