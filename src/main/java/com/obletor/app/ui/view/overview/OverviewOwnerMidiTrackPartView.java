/*
 * Overview row for an owner MIDI track part. It builds a MIDI display on the controller's current
 * animation pane and passes the view's show, reset and clear calls on to it.
 */
package com.obletor.app.ui.view.overview;

import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.ui.controller.overview.OverviewOwnerMidiTrackPartController;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ViewResource;

public class OverviewOwnerMidiTrackPartView extends
        OverviewTrackPartView<OverviewOwnerMidiTrackPartController, OwnerMidiTrackPart, OwnerMidiTake> {

    private final OverviewOwnerMidiTrackPartDisplay midiDisplay;
    private final OwnerMidiTrackPart trackPart;

    public OverviewOwnerMidiTrackPartView(
            ViewResource<MidiAnimationPane, OverviewOwnerMidiTrackPartController> resource,
            OwnerMidiTrackPart trackPart,
            OverviewTrackPartDisplayInjectory displayInjectory,
            JavaFxRunner javaFxRunner) {
        super(resource, trackPart, javaFxRunner);
        this.trackPart = trackPart;
        var controller = resource.getController();
        // The animation pane is taken from the controller that the resource supplies.
        midiDisplay = displayInjectory.createTrackMidiDisplay(
                controller.getCurrentAnimationPane(),
                trackPart);
        // Shows the current take right away instead of waiting for the first showPositions call.
        midiDisplay.showPositions();
    }

    @Override
    public void showPositions() {
        midiDisplay.showPositions();
    }

    @Override
    public void resetTrackPartTiming() {
        // Evicts the cached visualizer of every take before redrawing, so the current take is
        // rebuilt from its sequence. With the order swapped, the old cached visualizer would be
        // drawn.
        midiDisplay.resetTakes(trackPart.getTakes());
        midiDisplay.showPositions();
    }

    @Override
    public void clearTake() {
        midiDisplay.clearTake();
    }
}
