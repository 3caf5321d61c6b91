/*
 * Overview row for an owner audio track part. It creates an audio display on the controller's
 * current animation pane and forwards the view's show, reset and clear requests to it.
 */
package com.obletor.app.ui.view.overview;

import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.ui.controller.overview.OverviewOwnerAudioTrackPartController;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ViewResource;

public class OverviewOwnerAudioTrackPartView extends
        OverviewTrackPartView<OverviewOwnerAudioTrackPartController, OwnerAudioTrackPart, OwnerAudioTake> {

    private final OverviewOwnerAudioTrackPartDisplay audioDisplay;
    private final OwnerAudioTrackPart trackPart;

    public OverviewOwnerAudioTrackPartView(
            ViewResource<AudioAnimationPane, OverviewOwnerAudioTrackPartController> resource,
            OwnerAudioTrackPart trackPart,
            OverviewTrackPartDisplayInjectory displayInjectory,
            JavaFxRunner javaFxRunner) {
        super(resource, trackPart, javaFxRunner);
        this.trackPart = trackPart;
        var controller = resource.getController();
        // The pane comes from the controller loaded with the resource.
        audioDisplay = displayInjectory.createTrackAudioDisplay(controller.getCurrentAnimationPane(),
                trackPart);
        // Draws the current take at once, so the pane shows it before any later showPositions
        // call.
        audioDisplay.showPositions();
    }

    @Override
    public void showPositions() {
        audioDisplay.showPositions();
    }

    @Override
    public void resetTrackPartTiming() {
        // Every take's visualizer is evicted before redrawing, so the current take is rebuilt from
        // its present data. Redrawing first would reuse the cached visualizer.
        audioDisplay.resetTakes(trackPart.getTakes());
        audioDisplay.showPositions();
    }

    @Override
    public void clearTake() {
        audioDisplay.clearTake();
    }
}
