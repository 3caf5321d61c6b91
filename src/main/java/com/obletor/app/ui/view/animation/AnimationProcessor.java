/*
 * Turns playback, recording and editing state into AudioAnimationEvents queued on TrackAnimation,
 * which executes them later; no method here touches a view directly. Each method reads the current
 * project and the PlayLocations from AudioLocation, builds events through AnimationEventFactory
 * and enqueues them, so the order of calls is the order of execution. Start and stop queue the
 * same three clears. The loop methods clear only play and edit motion, or only recording motion.
 */
package com.obletor.app.ui.view.animation;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.view.loader.AllTrackViews;

@Singleton
public class AnimationProcessor {

    private final TrackAnimation trackAnimation;
    private final CurrentProject currentProject;
    private final AllTrackViews allTrackViews;
    private final AudioLocation audioLocation;
    private final AnimationEventFactory animationEventFactory;

    @Inject
    public AnimationProcessor(TrackAnimation trackAnimation,
                              CurrentProject currentProject,
                              AllTrackViews allTrackViews,
                              AudioLocation audioLocation,
                              AnimationEventFactory animationEventFactory) {
        this.trackAnimation = trackAnimation;
        this.currentProject = currentProject;
        this.allTrackViews = allTrackViews;
        this.audioLocation = audioLocation;
        this.animationEventFactory = animationEventFactory;
    }

    /**
     * Same sequence as setupStop. It clears play, recording and edit motion, and they run in that
     * order because the queue is first-in first-out.
     */
    public void setupStart() {
        clearPlayVisuals();
        clearRecordingVisuals();
        clearEditVisuals();
    }

    public void setupStop() {
        clearPlayVisuals();
        clearRecordingVisuals();
        clearEditVisuals();
    }

    /**
     * Queues two events per call, track positions first and edit visuals second.
     * updateRecordVisuals also calls this, so recording ticks move play positions too.
     */
    public void updatePlayVisuals() {
        PlayLocations locations = audioLocation.getPlayLocations();
        AudioProject project = currentProject.getCurrentProject();
        UpdateTrackPositionsEvent event = animationEventFactory.createUpdateTrackPositionsEvent(locations, project, allTrackViews);
        trackAnimation.addToQueue(event);
        UpdateEditVisualsEvent updateEditVisualsEvent = animationEventFactory.createUpdateEditVisualsEvent(locations, project);
        trackAnimation.addToQueue(updateEditVisualsEvent);

    }

    public void updateRecordVisuals() {
        PlayLocations playLocations = audioLocation.getPlayLocations();
        AudioProject project = currentProject.getCurrentProject();
        // The record event is queued only when the play locations have a current part. Either way
        // the play update below follows it in the queue.
        playLocations.getCurrentPart()
                .ifPresent(location -> {
                    UpdateRecordVisualsEvent event = animationEventFactory.createUpdateRecordVisualsEvent(playLocations, project);
                    trackAnimation.addToQueue(event);
                });
        updatePlayVisuals();
    }

    /**
     * Leaves recording motion alone; loopRecordVisuals is the separate call that clears it.
     */
    public void loopPlayVisuals() {
        clearPlayVisuals();
        clearEditVisuals();
    }

    public void loopRecordVisuals() {
        clearRecordingVisuals();
    }

    public void showCurrentPartLocations() {
        // positionCurrentPart runs before getPlayLocations is read, so the event is built from the
        // repositioned state. The two show methods below follow the same order.
        audioLocation.positionCurrentPart();
        PlayLocations locations = audioLocation.getPlayLocations();
        AudioProject project = currentProject.getCurrentProject();
        ShowPartPlayLocationsEvent animationEvent = animationEventFactory.createShowPartPlayLocationsEvent(locations, project, allTrackViews);
        trackAnimation.addToQueue(animationEvent);
    }

    public void showCurrentTrackLocations(Track<?, ?> track) {
        audioLocation.positionCurrentPart();
        trackAnimation.addToQueue(animationEventFactory.createShowTrackPlayLocationsEvent(
                audioLocation.getPlayLocations(),
                track,
                allTrackViews));
    }

    public void showCurrentTrackPartLocations(TrackPart<?> trackPart) {
        audioLocation.positionCurrentPart();
        trackAnimation.addToQueue(animationEventFactory.createShowTrackPartPlayLocationsEvent(
                audioLocation.getPlayLocations(),
                trackPart,
                allTrackViews));
    }

    /**
     * Unlike the show methods, this does not call positionCurrentPart first; it uses the locations
     * as they stand.
     */
    public void resetTrackPartTiming(TrackPart<?> trackPart) {
        trackAnimation.addToQueue(animationEventFactory.createResetTakeTimingEvent(
                audioLocation.getPlayLocations(),
                trackPart,
                allTrackViews));
    }

    /**
     * The recording and edit clear events collect their track parts in their constructors. The
     * armed or editing parts are therefore fixed at enqueue time, not when the queue runs.
     */
    void clearRecordingVisuals() {
        AudioProject project = currentProject.getCurrentProject();
        trackAnimation.addToQueue(animationEventFactory.createClearRecordMotionEvent(project));
    }

    void clearPlayVisuals() {
        AudioProject project = currentProject.getCurrentProject();
        trackAnimation.addToQueue(animationEventFactory.createClearPlayMotionEvent(audioLocation.getPlayLocations(), project, allTrackViews));
    }

    void clearEditVisuals() {
        AudioProject project = currentProject.getCurrentProject();
        trackAnimation.addToQueue(animationEventFactory.createClearEditMotionEvent(project));
    }

}
