/*
 * Shared base for the lanes that show a part other than the one playing. Each public entry point
 * resolves the current take of the non-current location's part and clears the play display if none
 * is found. Subclasses supply displayTake and getTakeVisualizer, which decide the cache key and
 * the buffer range. Show requests act only in inner loop mode.
 */
package com.obletor.app.ui.view.wave;

import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.sequencer.LoopMode;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.services.LayoutService;

public abstract class TrackNonCurrentAudioDisplay extends AbstractTrackAudioDisplay {

    /**
     * The sequencer is read only to check the loop mode in showPositions.
     */
    private final Sequencer sequencer;

    public TrackNonCurrentAudioDisplay(AudioAnimationPane audioAnimationPane,
            AudioTrack<?, ?> ownerAudioTrack,
            AudioDisplayInjectory audioDisplayInjectory,
            AudioTakeVisualizerInjectory audioTakeVisualizerInjectory,
            Sequencer sequencer,
            AudioConfiguration audioConfiguration,
            LayoutService layoutService) {

        super(audioAnimationPane, ownerAudioTrack, audioDisplayInjectory, audioTakeVisualizerInjectory, audioConfiguration,
                layoutService);
        this.sequencer = sequencer;
    }

    /**
     * The current location is passed before the non-current one to displayTake, the reverse of the
     * order stopTake and showTake receive.
     */
    public void updatePositions(PartLocation currentLocation, PartLocation nonCurrentLocation) {
        ownerAudioTrack.getTrackPartByPartIdOptionally(nonCurrentLocation.getPartId())
                .flatMap(TrackPart::getCurrentTakeOptionally)
                .ifPresentOrElse(t -> displayTake(t, currentLocation, nonCurrentLocation), this::clearTake);
    }

    public void stopPositions(PartLocation currentLocation, PartLocation nonCurrentLocation) {
        ownerAudioTrack.getTrackPartByPartIdOptionally(nonCurrentLocation.getPartId())
                .flatMap(TrackPart::getCurrentTakeOptionally)
                .ifPresentOrElse(t -> stopTake(t, nonCurrentLocation, currentLocation), this::clearTake);
    }

    public void showPositions(PartLocation currentLocation, PartLocation nonCurrentLocation) {
        // In any other loop mode this does nothing, so neither a take nor a cleared lane is drawn.
        if (sequencer.getLoopMode() == LoopMode.INNER_LOOP) {
            ownerAudioTrack.getTrackPartByPartIdOptionally(nonCurrentLocation.getPartId())
                    .flatMap(TrackPart::getCurrentTakeOptionally)
                    .ifPresentOrElse(t -> showTake(t, nonCurrentLocation, currentLocation), this::clearTake);
        }
    }

    /**
     * Public, so callers can blank this lane without a location.
     */
    public void clearTake() {
        playAudioDisplay.clearDisplay();
    }

    protected void stopTake(AudioTake take, PartLocation nonCurrentLocation, PartLocation currentLocation) {
        // This variable holds the non-current part, which is the next part when the subclass is
        // TrackNextAudioDisplay.
        SequencedPart previousPart = nonCurrentLocation.getPart();
        SequencedPart currentPart = currentLocation.getPart();
        // The non-current part goes first and the current part second, matching the abstract
        // getTakeVisualizer signature.
        AudioTakeVisualizer audioTakeVisualizer = getTakeVisualizer(take, previousPart, currentPart);
        audioTakeVisualizer.clearMotionLayer();
    }

    protected void showTake(AudioTake take, PartLocation nonCurrentLocation, PartLocation currentLocation) {
        SequencedPart previousPart = nonCurrentLocation.getPart();
        SequencedPart currentPart = currentLocation.getPart();
        AudioTakeVisualizer audioTakeVisualizer = getTakeVisualizer(take, previousPart, currentPart);
        audioTakeVisualizer.displayTake();
    }

    /**
     * Implementations must handle the case where the non-current location is not in range.
     */
    protected abstract void displayTake(AudioTake take,
            PartLocation currentLocation,
            PartLocation nonCurrentLocation);

    /**
     * Implementations must return the same visualizer for the same take and part pairing, because
     * stop and show act on that cached instance.
     */
    protected abstract AudioTakeVisualizer getTakeVisualizer(AudioTake take, SequencedPart nonCurrentPart,
            SequencedPart currentPart);
}
