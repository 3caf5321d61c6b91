/*
 * On each run, looks up the view of each track that was not archived when the event was built and
 * has it update its positions from the shared play locations. Archived status is checked only
 * once, in the constructor.
 */
package com.obletor.app.ui.view.animation;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.ui.view.loader.AllTrackViews;
import com.obletor.app.ui.view.track.TrackView;

import java.util.List;
import java.util.stream.Collectors;

public class UpdateTrackPositionsEvent implements AudioAnimationEvent {
    private final PlayLocations playLocations;
    private final List<Track<?, ?>> tracks;
    private final AllTrackViews allTrackViews;

    public UpdateTrackPositionsEvent(PlayLocations playLocations, AudioProject audioProject,
                                     AllTrackViews allTrackViews) {
        this.tracks =  audioProject.getProjectTracks().allTracksStream()
                .filter(track -> !track.isArchived())
                .collect(Collectors.toList());
        this.playLocations = playLocations;
        this.allTrackViews = allTrackViews;
    }

    @Override
    public void execute() {
        for (Track<?, ?> track : tracks) {
            // A view must be registered for every track in the list, because the returned view is
            // used without a check.
            TrackView<?, ?, ?> trackView = allTrackViews.getTrackView(track.getId());
            trackView.updatePositions(playLocations);
        }
    }
}
