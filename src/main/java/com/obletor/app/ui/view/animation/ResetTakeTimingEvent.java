/*
 * Resets the timing of one track part on its track's view, then redraws that view's play
 * positions; the view is found by the part's track id.
 */
package com.obletor.app.ui.view.animation;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.view.loader.AllTrackViews;
import com.obletor.app.ui.view.track.TrackView;

public class ResetTakeTimingEvent implements AudioAnimationEvent {

    private final PlayLocations playLocations;
    private final TrackPart<?> trackPart;
    private final AllTrackViews allTrackViews;

    public ResetTakeTimingEvent(PlayLocations playLocations, TrackPart<?> trackPart, AllTrackViews allTrackViews) {
        this.playLocations = playLocations;
        this.trackPart = trackPart;
        this.allTrackViews = allTrackViews;
    }

    @Override
    public void execute() {
        String trackId = trackPart.getTrackId();
        TrackView<?, ?, ?> trackView = allTrackViews.getTrackView(trackId);
        trackView.resetTrackPartTiming(trackPart);
        // Runs after the reset so the positions are drawn against the reset timing.
        trackView.showPositions(playLocations);
    }
}
