/*
 * Overview row for a remote audio track part. It creates an audio display on the controller's
 * current animation pane and relays the view's show, reset and clear requests to it.
 */
package com.obletor.app.ui.view.overview;

import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.ui.controller.overview.OverviewRemoteAudioTrackPartController;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ViewResource;

public class OverviewRemoteAudioTrackPartView extends
        OverviewTrackPartView<OverviewRemoteAudioTrackPartController, RemoteAudioTrackPart, RemoteAudioTake> {

    private final OverviewRemoteAudioTrackPartDisplay audioDisplay;
    private final RemoteAudioTrackPart trackPart;

    public OverviewRemoteAudioTrackPartView(
            ViewResource<AudioAnimationPane, OverviewRemoteAudioTrackPartController> resource,
            RemoteAudioTrackPart trackPart,
            OverviewTrackPartDisplayInjectory displayInjectory,
            JavaFxRunner javaFxRunner) {
        super(resource, trackPart, javaFxRunner);
        this.trackPart = trackPart;
        var controller = resource.getController();
        // The pane used is the one the resource's controller currently holds.
        audioDisplay = displayInjectory.createTrackAudioDisplay(controller.getCurrentAnimationPane(),
                trackPart);
        // Draws the current take immediately, so the row is populated before any later
        // showPositions call.
        audioDisplay.showPositions();
    }

    @Override
    public void showPositions() {
        audioDisplay.showPositions();
    }

    @Override
    public void resetTrackPartTiming() {
        // Drops every take's cached visualizer first, then redraws, so the current take is rebuilt
        // from its present buffers. Swapping the two steps would redraw the stale visualizer.
        audioDisplay.resetTakes(trackPart.getTakes());
        audioDisplay.showPositions();
    }

    @Override
    public void clearTake() {
        audioDisplay.clearTake();
    }
}
