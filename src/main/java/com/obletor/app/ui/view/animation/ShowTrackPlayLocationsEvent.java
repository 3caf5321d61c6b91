/*
 * Draws the stored play locations on one track's view, provided the track is not archived and has
 * a registered view.
 */
package com.obletor.app.ui.view.animation;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.ui.view.loader.AllTrackViews;
import com.obletor.app.ui.view.track.TrackView;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ShowTrackPlayLocationsEvent implements AudioAnimationEvent {

    private final PlayLocations playLocations;
    private final Track<?, ?> track;
    private final AllTrackViews allTrackViews;

    public ShowTrackPlayLocationsEvent(PlayLocations playLocations, Track<?, ?> track,
                                       AllTrackViews allTrackViews) {
        this.playLocations = playLocations;
        this.track = track;
        this.allTrackViews = allTrackViews;
    }

    @Override
    public void execute() {
        // Archived state is checked at execute time, so a track archived after the event was
        // queued is not drawn.
        if (!track.isArchived()) {
            TrackView<?, ?, ?> trackView = allTrackViews.getTrackView(track.getId());
            // A null view means none is registered for the id, and the event then does nothing.
            if (trackView != null) {
                trackView.showPositions(playLocations);
            }
        }
    }

}
