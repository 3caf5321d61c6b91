/*
 * On each run, reads the sequencer's current part and gives its start, its end (start plus length)
 * and its part id to every owner audio track in the list obtained at construction. If no part is
 * current, nothing is done.
 */
package com.obletor.app.ui.view.animation;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectTracks;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerTracks;

import java.util.List;

public class UpdateRecordVisualsEvent implements AudioAnimationEvent {
    private final PlayLocations playLocations;
    private final List<OwnerAudioTrack> tracks;

    public UpdateRecordVisualsEvent(PlayLocations playLocations, AudioProject audioProject) {
        this.playLocations = playLocations;
        ProjectTracks projectTracks = audioProject.getProjectTracks();
        OwnerTracks ownerTracks = projectTracks.getOwnerTracks();
        this.tracks = ownerTracks.getAudioTracks();
    }

    @Override
    public void execute() {
        playLocations.getCurrentPart().ifPresent(
                currentLocation -> {
                    int startPosition = currentLocation.getPosition();
                    // A part at position 0 with length 192 gives the window 0 to 192.
                    int endPosition = startPosition + currentLocation.getLength();
                    for (OwnerAudioTrack track : tracks) {
                        track.updateRecordVisuals(startPosition, endPosition, currentLocation.getPartId());
                    }
                }
        );
    }
}
