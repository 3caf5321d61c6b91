/*
 * Draws the stored play locations on the view of the track that owns the given part, found through
 * the part's track id.
 */
package com.obletor.app.ui.view.animation;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.view.loader.AllTrackViews;
import com.obletor.app.ui.view.track.TrackView;

public class ShowTrackPartPlayLocationsEvent implements AudioAnimationEvent {

    private final PlayLocations playLocations;
    private final AllTrackViews allTrackViews;
    private final TrackPart<?> trackPart;

    public ShowTrackPartPlayLocationsEvent(PlayLocations playLocations, TrackPart<?> trackPart, AllTrackViews allTrackViews) {
        this.playLocations = playLocations;
        this.trackPart = trackPart;
        this.allTrackViews = allTrackViews;
    }

    @Override
    public void execute() {
        String trackId = trackPart.getTrackId();
        TrackView<?, ?, ?> trackView = allTrackViews.getTrackView(trackId);
        // Expects a view registered for the part's track id. There is no null or archived check
        // here, as there is in ShowTrackPlayLocationsEvent.
        trackView.showPositions(playLocations);
    }

}
