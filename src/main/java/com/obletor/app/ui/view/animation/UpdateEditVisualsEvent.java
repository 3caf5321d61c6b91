/*
 * On each run, sends the current part's window (start, and start plus length) to the edit
 * visualizer of each current part taken from MIDI tracks that were editing when the event was
 * built. That part list is fixed in the constructor, so tracks that start or stop editing later
 * are not picked up until a new event is made. If no part is current, nothing happens.
 */
package com.obletor.app.ui.view.animation;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectTracks;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.owner.OwnerTracks;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class UpdateEditVisualsEvent implements AudioAnimationEvent {
    private final PlayLocations playLocations;
    private final List<OwnerMidiTrackPart> trackPartList;

    public UpdateEditVisualsEvent(PlayLocations playLocations, AudioProject audioProject) {
        this.playLocations = playLocations;
        ProjectTracks projectTracks = audioProject.getProjectTracks();
        OwnerTracks ownerTracks = projectTracks.getOwnerTracks();
        List<OwnerMidiTrack> midiTracks = ownerTracks.getMidiTracks();
        // Editing tracks with no current part are dropped, because flatMap over Optional::stream
        // turns an empty Optional into nothing.
        this.trackPartList = midiTracks.stream()
                .filter(OwnerMidiTrack::isEditing)
                .map(Track::getCurrentTrackPartOptionally)
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    @Override
    public void execute() {
        playLocations.getCurrentPart().ifPresent(
                currentLocation -> {
                    int startPosition = currentLocation.getPosition();
                    // For a part at position 96 with length 48, the window sent is 96 to 144.
                    int endPosition = startPosition + currentLocation.getLength();
                    trackPartList.forEach(
                            trackPart -> trackPart.getTrackPartEditor().getEditVisualizer().ifPresent(
                                    v -> v.position(startPosition, endPosition))
                    );
                }
        );
    }
}
