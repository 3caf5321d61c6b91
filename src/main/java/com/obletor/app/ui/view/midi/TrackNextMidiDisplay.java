/*
 * Shows the take of the part that follows the current one, placed relative to the current part.
 * displayTake acts only when the next location is in range; it redraws the take and then positions
 * it in that location's window. Visualizers are cached under the current part id followed by the
 * take id. Each one is built once per pair, with a range and view window derived from both parts.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.model.take.MidiTake;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.LayoutService;

public class TrackNextMidiDisplay extends TrackNonCurrentMidiDisplay {

    public TrackNextMidiDisplay(
            MidiAnimationPane animationPane,
            MidiTrack<?, ?> midiTrack,
            MidiDisplayInjectory midiDisplayInjectory,
            MidiTakeVisualizerInjectory midiTakeVisualizerInjectory,
            Sequencer sequencer,
            LayoutService layoutService) {
        super(animationPane, midiTrack, midiDisplayInjectory, midiTakeVisualizerInjectory, sequencer, layoutService);
    }

    /**
     * Update this MIDI display with refreshed view location data
     */
    @Override
    protected void displayTake(MidiTake take, PartLocation currentLocation, PartLocation nextLocation) {
        // An out-of-range next location leaves the display as it was; nothing is cleared.
        if (nextLocation.isInRange()) {
            SequencedPart nextPart = nextLocation.getPart();
            SequencedPart currentPart = currentLocation.getPart();

            int startPosition = nextLocation.getPosition();
            int endPosition = startPosition + nextLocation.getLength();

            MidiTakeVisualizer midiTakeVisualizer = getTakeVisualizer(take, nextPart, currentPart);
            midiTakeVisualizer.displayTake();
            midiTakeVisualizer.position(startPosition, endPosition);
        }
    }

    /**
     * Get/Create Visualizer for MidiTake
     */
    @Override
    protected MidiTakeVisualizer getTakeVisualizer(MidiTake take, SequencedPart nextPart, SequencedPart currentPart) {
        // Because the current part id is in the key, the same take gets a separate visualizer for
        // each part it follows.
        String key = currentPart.getId() + take.getId();

        MidiTakeVisualizer midiTakeVisualizer =
                visualizerCache.computeIfAbsent(key,
                        k -> createLoopedBufferVisualizer(take, nextPart, currentPart));

        return midiTakeVisualizer;
    }

    /**
     * Create a take visualizer with looped animations
     */
    private MidiTakeVisualizer createLoopedBufferVisualizer(MidiTake take, SequencedPart nextPart, SequencedPart currentPart) {
        int rangeStart = 0;
        // The range runs from 0 to the next part's body start plus the current part's tail; for
        // example, body start 480 and tail 240 give 0..720.
        int rangeEnd = nextPart.getBodyStartPosition() + currentPart.getTailLength();

        // The offset is the current part's body end minus the next part's body start; for example,
        // 2400 - 480 = 1920. The view spans the whole current part.
        int viewOffset = currentPart.getBodyEndPosition() - nextPart.getBodyStartPosition();
        int viewLength = currentPart.getLength();

        MidiTakeVisualizer midiTakeVisualizer =
                takeVisualizerInjectory.createMidiTakeVisualizer(
                        midiDisplay,
                        take.getSequence(),
                        rangeStart, rangeEnd, viewOffset, viewLength
                );

        return midiTakeVisualizer;
    }
}
