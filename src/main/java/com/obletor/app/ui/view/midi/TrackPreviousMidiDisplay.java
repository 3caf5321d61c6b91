/*
 * Shows the take of the part before the current one, placed relative to the current part.
 * displayTake only positions the cached visualizer, and only when the previous location is in
 * range; unlike the next display, it does not redraw the take first. Visualizers are cached under
 * the take id followed by the current part id. Each one is built with a range and view window
 * computed from both parts.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.model.take.MidiTake;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.LayoutService;

public class TrackPreviousMidiDisplay extends TrackNonCurrentMidiDisplay {

    public TrackPreviousMidiDisplay(
            MidiAnimationPane animationPane,
            MidiTrack<?, ?> midiTrack,
            MidiDisplayInjectory midiDisplayInjectory,
            MidiTakeVisualizerInjectory midiTakeVisualizerInjectory,
            Sequencer sequencer,
            LayoutService layoutService) {
        super(animationPane, midiTrack, midiDisplayInjectory, midiTakeVisualizerInjectory, sequencer, layoutService);
    }

    /**
     * Update this MIDI display with refreshed partLocation data
     */
    @Override
    protected void displayTake(MidiTake take, PartLocation currentLocation, PartLocation previousLocation) {
        if (previousLocation.isInRange()) {
            SequencedPart previousPart = previousLocation.getPart();
            SequencedPart currentPart = currentLocation.getPart();

            int startPosition = previousLocation.getPosition();
            int endPosition = startPosition + previousLocation.getLength();

            MidiTakeVisualizer midiTakeVisualizer = getTakeVisualizer(take, previousPart, currentPart);
            // Positioning only; the take itself is drawn by showTake.
            midiTakeVisualizer.position(startPosition, endPosition);
        }
    }

    /**
     * Get/Create Visualizer for MidiTake
     */
    @Override
    protected MidiTakeVisualizer getTakeVisualizer(MidiTake take, SequencedPart previousPart, SequencedPart currentPart) {
        // The key order is take then part, the reverse of the next display's key; the current part
        // id makes one visualizer per take and following part.
        String key = take.getId() + currentPart.getId();
        MidiTakeVisualizer midiTakeVisualizer =
                visualizerCache.computeIfAbsent(key,
                        k -> createLoopedBufferVisualizer(take, previousPart, currentPart));

        return midiTakeVisualizer;
    }

    /**
     * Create a take visualizer with looped animations
     */
    private MidiTakeVisualizer createLoopedBufferVisualizer(MidiTake take, SequencedPart previousPart, SequencedPart currentPart) {
        // Example: previous body end 1920 and current body start 480 give a range start of 1440;
        // with a tail end of 2160, the range is 1440..2160.
        int rangeStart = previousPart.getBodyEndPosition() - currentPart.getBodyStartPosition();
        int rangeEnd = previousPart.getTailEndPosition();

        // This offset is the negation of rangeStart, -1440 in the example above, and the view
        // length is the current part's tail end position.
        int viewOffset = currentPart.getBodyStartPosition() - previousPart.getBodyEndPosition();
        int viewLength = currentPart.getTailEndPosition();

        MidiTakeVisualizer midiTakeVisualizer =
                takeVisualizerInjectory.createMidiTakeVisualizer(
                        midiDisplay,
                        take.getSequence(),
                        rangeStart, rangeEnd, viewOffset, viewLength
                );

        return midiTakeVisualizer;
    }
}
