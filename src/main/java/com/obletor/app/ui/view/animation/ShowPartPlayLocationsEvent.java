/*
 * Draws the stored play locations on the view of every non-archived track in the project. The
 * track list and each view are looked up when execute runs.
 */
package com.obletor.app.ui.view.animation;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.ui.view.loader.AllTrackViews;
import com.obletor.app.ui.view.track.TrackView;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ShowPartPlayLocationsEvent implements AudioAnimationEvent {

    private final AudioProject audioProject;
    private final PlayLocations playLocations;
    private final AllTrackViews allTrackViews;

    public ShowPartPlayLocationsEvent(PlayLocations playLocations, AudioProject audioProject,
                                      AllTrackViews allTrackViews) {
        this.audioProject = audioProject;
        this.playLocations = playLocations;
        this.allTrackViews = allTrackViews;
    }

    @Override
    public void execute() {
        // Archived tracks are filtered out before any view lookup, so they are never redrawn.
        audioProject.getProjectTracks().allTracksStream()
                .filter(t -> !t.isArchived())
                .forEach(this::showTrack);
    }

    private void showTrack(Track<?, ?> track) {
        TrackView<?, ?, ?> trackView = allTrackViews.getTrackView(track.getId());
        // A track with no registered view, where getTrackView returned null, is skipped instead of
        // ending the loop over the remaining tracks.
        if (trackView != null) {
            trackView.showPositions(playLocations);
        }
    }
}
