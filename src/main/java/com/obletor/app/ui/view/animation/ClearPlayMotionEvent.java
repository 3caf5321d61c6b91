/*
 * Stops the position display on the view of every non-archived track in the project, passing the
 * stored play locations to each view.
 */
package com.obletor.app.ui.view.animation;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.ui.view.loader.AllTrackViews;

public class ClearPlayMotionEvent implements AudioAnimationEvent {

    private final PlayLocations playLocations;
    private final AllTrackViews allTrackViews;
    private final AudioProject audioProject;

    public ClearPlayMotionEvent(PlayLocations playLocations, AudioProject audioProject, AllTrackViews allTrackViews) {
        this.playLocations = playLocations;
        this.audioProject = audioProject;
        this.allTrackViews = allTrackViews;
    }

    @Override
    public void execute() {
        // The track list is read when execute runs, not when the event is built, unlike the record
        // and edit clear events.
        audioProject.getProjectTracks().allTracksStream()
                .filter(track -> !track.isArchived())
                .forEach(track -> allTrackViews.getTrackView(track.getId())
                        .stopPositions(playLocations));
    }
}
