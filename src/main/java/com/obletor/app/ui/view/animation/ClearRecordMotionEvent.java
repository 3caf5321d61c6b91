/*
 * Resets the recorder display of the current part of each armed audio track. The parts are chosen
 * when the event is constructed, not when it runs.
 */
package com.obletor.app.ui.view.animation;

import com.google.common.collect.ImmutableList;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectTracks;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ClearRecordMotionEvent implements AudioAnimationEvent {

    private final List<OwnerAudioTrackPart> trackPartList;

    public ClearRecordMotionEvent(AudioProject audioProject) {
        ProjectTracks projectTracks = audioProject.getProjectTracks();
        List<OwnerAudioTrack> audioTracks = projectTracks.getOwnerTracks().getAudioTracks();
        // Tracks that are not armed or have no current part are dropped. For example, with three
        // tracks, two armed and one of those without a current part, the list holds one part.
        List<OwnerAudioTrackPart> trackPartList = audioTracks.stream()
                .filter(OwnerAudioTrack::isArmed)
                .map(OwnerAudioTrack::getCurrentTrackPartOptionally)
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
        // Stored as an immutable copy, so getTrackPartList hands out an unmodifiable list.
        this.trackPartList = ImmutableList.copyOf(trackPartList);
    }

    @Override
    public void execute() {
        trackPartList.forEach(trackPart -> trackPart.getTrackPartRecorder().resetDisplay());
    }

    public List<OwnerAudioTrackPart> getTrackPartList() {
        return trackPartList;
    }
}
