/*
 * Clears the motion layer of each listed MIDI track part's edit visualizer when executed. The
 * project constructor fixes the list at construction time from the current parts of tracks that
 * are editing.
 */
package com.obletor.app.ui.view.animation;

import com.google.common.collect.ImmutableList;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.ui.view.midi.MidiTakeVisualizer;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ClearEditMotionEvent implements AudioAnimationEvent {

    private final List<OwnerMidiTrackPart> trackPartList;

    /**
     * Copies into an ImmutableList, so later changes to the caller's list have no effect; Guava's
     * copy rejects null elements.
     */
    public ClearEditMotionEvent(List<OwnerMidiTrackPart> trackPartList) {
        this.trackPartList = ImmutableList.copyOf(trackPartList);
    }

    public ClearEditMotionEvent(AudioProject audioProject) {
        List<OwnerMidiTrack> midiTracks = audioProject.getProjectTracks()
                .getOwnerTracks().getMidiTracks();
        // Tracks that are not editing, or are editing with no current part, contribute nothing. An
        // empty list makes execute a no-op.
        this.trackPartList = midiTracks.stream()
                .filter(OwnerMidiTrack::isEditing)
                .map(OwnerMidiTrack::getCurrentTrackPartOptionally)
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    @Override
    public void execute() {
        // Parts whose editor has no edit visualizer are skipped.
        trackPartList.forEach(trackPart -> trackPart.getTrackPartEditor()
                .getEditVisualizer().ifPresent(MidiTakeVisualizer::clearMotionLayer));
    }

    public List<OwnerMidiTrackPart> getTrackPartList() {
        return trackPartList;
    }
}
