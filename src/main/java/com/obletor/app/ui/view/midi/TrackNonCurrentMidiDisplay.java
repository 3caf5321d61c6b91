/*
 * Shared base for displays that show a take from a part other than the current one, keyed and laid
 * out relative to the current part. The public methods resolve the non-current location's part and
 * its current take, and clear the display when either is missing. They then dispatch to
 * displayTake, stopTake or showTake. Subclasses supply displayTake and getTakeVisualizer, so
 * stopTake and showTake reach the same cached visualizer that the subclass created and positioned.
 * showPositions does nothing unless the sequencer is in INNER_LOOP mode.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.app.audio.sequencer.LoopMode;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.model.take.MidiTake;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.LayoutService;

public abstract class TrackNonCurrentMidiDisplay extends AbstractTrackMidiDisplay {

    /**
     * Read only by showPositions, to check the loop mode.
     */
    private final Sequencer sequencer;

    public TrackNonCurrentMidiDisplay(
            MidiAnimationPane animationPane,
            MidiTrack<?, ?> midiTrack,
            MidiDisplayInjectory displayInjectory,
            MidiTakeVisualizerInjectory takeVisualizerInjectory,
            Sequencer sequencer,
            LayoutService layoutService) {
        super(animationPane, midiTrack, displayInjectory, takeVisualizerInjectory, layoutService);
        this.sequencer = sequencer;
    }


    /**
     * Update this MIDI display with refreshed view location data
     */
    public void updatePositions(PartLocation currentLocation, PartLocation nonCurrentLocation) {
        midiTrack.getTrackPartByPartIdOptionally(nonCurrentLocation.getPartId())
                .flatMap(TrackPart::getCurrentTakeOptionally)
                .ifPresentOrElse(
                        t -> displayTake(t, currentLocation, nonCurrentLocation),
                        this::clearTake);
    }

    /**
     * Remove animations
     */
    public void stopPositions(PartLocation currentLocation, PartLocation nonCurrentLocation) {
        midiTrack.getTrackPartByPartIdOptionally(nonCurrentLocation.getPartId())
                .flatMap(TrackPart::getCurrentTakeOptionally)
                .ifPresentOrElse(
                        t -> stopTake(t, nonCurrentLocation, currentLocation),
                        this::clearTake);
    }

    /**
     * Reset display to original state
     */
    public void showPositions(PartLocation currentLocation, PartLocation nonCurrentLocation) {
        // Outside INNER_LOOP this returns without clearing, so whatever was last drawn stays on
        // screen.
        if (sequencer.getLoopMode() == LoopMode.INNER_LOOP) {
            midiTrack.getTrackPartByPartIdOptionally(nonCurrentLocation.getPartId())
                    .flatMap(TrackPart::getCurrentTakeOptionally)
                    .ifPresentOrElse(
                            t -> showTake(t, nonCurrentLocation, currentLocation),
                            this::clearTake);
        }
    }

    /**
     * Reset display to initial state
     */
    public void clearTake() {
        midiDisplay.clearDisplay();
    }

    /**
     * Each implementation decides how to handle an out-of-range location; both subclasses shown
     * skip drawing.
     */
    protected abstract void displayTake(
            MidiTake take,
            PartLocation currentLocation,
            PartLocation nonCurrentLocation);

    /**
     * Remove animations
     */
    protected void stopTake(MidiTake take, PartLocation nonCurrentLocation, PartLocation currentLocation) {
        // Holds the non-current location's part on either side, previous or next; it is passed as
        // the first part argument to getTakeVisualizer.
        SequencedPart previousPart = nonCurrentLocation.getPart();
        SequencedPart currentPart = currentLocation.getPart();

        MidiTakeVisualizer midiTakeVisualizer = getTakeVisualizer(take, previousPart, currentPart);

        // Only the motion layer is cleared; the drawn take stays visible.
        midiTakeVisualizer.clearMotionLayer();
    }

    /**
     * Reset display to original state
     */
    protected void showTake(MidiTake take, PartLocation nonCurrentLocation, PartLocation currentLocation) {
        SequencedPart previousPart = nonCurrentLocation.getPart();
        SequencedPart currentPart = currentLocation.getPart();

        MidiTakeVisualizer midiTakeVisualizer = getTakeVisualizer(take, previousPart, currentPart);

        midiTakeVisualizer.displayTake();
    }

    /**
     * Get/Create Visualizer for MidiTake
     */
    protected abstract MidiTakeVisualizer getTakeVisualizer(MidiTake take, SequencedPart previousPart, SequencedPart currentPart);
}
