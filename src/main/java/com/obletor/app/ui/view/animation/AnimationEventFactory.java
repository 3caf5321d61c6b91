package com.obletor.app.ui.view.animation;

import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.view.loader.AllTrackViews;

/**
 * Factory for creating various types of audio animation events.
 */
public class AnimationEventFactory {

    /**
     * Creates an event to show play locations for all parts in the project.
     *
     * @param playLocations The current play locations
     * @param currentProject The current audio project
     * @param allTrackViews The collection of all track views
     * @return A new event to show part play locations
     */
    public ShowPartPlayLocationsEvent createShowPartPlayLocationsEvent(
            PlayLocations playLocations, AudioProject currentProject, AllTrackViews allTrackViews) {
        // The event keeps these references; the project's tracks are read only when it executes.
        return new ShowPartPlayLocationsEvent(playLocations, currentProject, allTrackViews);
    }

    /**
     * Creates an event to show play locations for a specific track.
     *
     * @param playLocations The current play locations
     * @param track The track to show locations for
     * @param allTrackViews The collection of all track views
     * @return A new event to show track play locations
     */
    public ShowTrackPlayLocationsEvent createShowTrackPlayLocationsEvent(
            PlayLocations playLocations, Track<?, ?> track, AllTrackViews allTrackViews) {
        return new ShowTrackPlayLocationsEvent(playLocations, track, allTrackViews);
    }

    /**
     * Creates an event to update track positions during playback.
     *
     * @param playLocations The current play locations
     * @param audioProject The current audio project
     * @param allTrackViews The collection of all track views
     * @return A new event to update track positions
     */
    public UpdateTrackPositionsEvent createUpdateTrackPositionsEvent(
            PlayLocations playLocations, AudioProject audioProject, AllTrackViews allTrackViews) {
        return new UpdateTrackPositionsEvent(playLocations, audioProject, allTrackViews);
    }

    /**
     * Creates an event to update visuals during recording.
     *
     * @param playLocations The current play locations
     * @param audioProject The current audio project
     * @return A new event to update record visuals
     */
    public UpdateRecordVisualsEvent createUpdateRecordVisualsEvent(
            PlayLocations playLocations, AudioProject audioProject) {
        return new UpdateRecordVisualsEvent(playLocations, audioProject);
    }

    /**
     * Creates an event to update edit visuals.
     *
     * @param playLocations The current play locations
     * @param audioProject The current audio project
     * @return A new event to update edit visuals
     */
    public UpdateEditVisualsEvent createUpdateEditVisualsEvent(
            PlayLocations playLocations, AudioProject audioProject) {
        return new UpdateEditVisualsEvent(playLocations, audioProject);
    }

    /**
     * Creates an event to show play locations for a specific track part.
     *
     * @param playLocations The current play locations
     * @param trackPart The track part to show locations for
     * @param allTrackViews The collection of all track views
     * @return A new event to show track part play locations
     */
    public ShowTrackPartPlayLocationsEvent createShowTrackPartPlayLocationsEvent(
            PlayLocations playLocations, TrackPart<?> trackPart, AllTrackViews allTrackViews) {
        // The view for the part's track must exist; this event has no archive or null check.
        return new ShowTrackPartPlayLocationsEvent(playLocations, trackPart, allTrackViews);
    }

    /**
     * Creates an event to clear all record motion visuals.
     *
     * @param audioProject The current audio project
     * @return A new event to clear record motion
     */
    public ClearRecordMotionEvent createClearRecordMotionEvent(AudioProject audioProject) {
        // Armed tracks and their current parts are picked here, on the calling thread, not when
        // the timer runs the event.
        return new ClearRecordMotionEvent(audioProject);
    }

    /**
     * Creates an event to clear all edit motion visuals.
     *
     * @param audioProject The current audio project
     * @return A new event to clear edit motion
     */
    public ClearEditMotionEvent createClearEditMotionEvent(AudioProject audioProject) {
        // Editing tracks and their current parts are picked here; tracks that start editing before
        // execution are not cleared.
        return new ClearEditMotionEvent(audioProject);
    }

    /**
     * Creates an event to clear all play motion visuals.
     *
     * @param playLocations The current play locations
     * @param audioProject The current audio project
     * @param allTrackViews The collection of all track views
     * @return A new event to clear play motion
     */
    public ClearPlayMotionEvent createClearPlayMotionEvent(
            PlayLocations playLocations, AudioProject audioProject, AllTrackViews allTrackViews) {
        // Unlike the record and edit clears, the tracks are read when the event executes.
        return new ClearPlayMotionEvent(playLocations, audioProject, allTrackViews);
    }

    /**
     * Creates an event to reset timing for a specific track part.
     *
     * @param playLocations The current play locations
     * @param trackPart The track part to reset timing for
     * @param allTrackViews The collection of all track views
     * @return A new event to reset track part timing
     */
    public ResetTakeTimingEvent createResetTakeTimingEvent(
            PlayLocations playLocations, TrackPart<?> trackPart, AllTrackViews allTrackViews) {
        // Timing is reset before positions are redrawn on the same track view.
        return new ResetTakeTimingEvent(playLocations, trackPart, allTrackViews);
    }
}
