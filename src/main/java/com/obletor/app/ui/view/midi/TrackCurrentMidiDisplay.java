/*
 * Draws the current take of the track part that is playing now, along with measure markers. Each
 * public entry point resolves the part from the location's part id and then that part's current
 * take, and clears the display if either is absent. updatePositions moves the animation to the
 * location's window, stopPositions clears the motion, and showPositions refreshes the markers and
 * redraws the take. Visualizers are cached per take id, so repeated calls for the same take reuse
 * one instance.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.model.take.MidiTake;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.custom.MeasureMarkerPane;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.common.MeasureMarkerDisplay;


public class TrackCurrentMidiDisplay extends AbstractTrackMidiDisplay {

    private final MeasureMarkerDisplay markerDisplay;

    public TrackCurrentMidiDisplay(
            MidiAnimationPane animationPane,
            MeasureMarkerPane measureMarkerPane,
            MidiTrack<?, ?> midiTrack,
            MidiDisplayInjectory midiDisplayInjectory,
            MidiTakeVisualizerInjectory midiTakeVisualizerInjectory,
            LayoutService layoutService) {
        super(animationPane, midiTrack, midiDisplayInjectory, midiTakeVisualizerInjectory, layoutService);

        markerDisplay = midiDisplayInjectory.createMeasureMarkerDisplay(measureMarkerPane);
        // The marker pane's preferred width is bound to the layout's third column, so it resizes
        // along with that column.
        measureMarkerPane.prefWidthProperty().bind(layoutService.columnThreePrefWidth());
    }

    /**
     * Update this MIDI display with refreshed view location data
     */
    public void updatePositions(PartLocation partLocation) {
        midiTrack.getTrackPartByPartIdOptionally(partLocation.getPartId())
                .flatMap(TrackPart::getCurrentTakeOptionally)
                .ifPresentOrElse(
                        t -> displayTake(t, partLocation),
                        this::clearTake);
    }

    /**
     * Remove animations
     */
    public void stopPositions(PartLocation partLocation) {
        midiTrack.getTrackPartByPartIdOptionally(partLocation.getPartId())
                .flatMap(TrackPart::getCurrentTakeOptionally)
                .ifPresentOrElse(
                        this::stopTake,
                        this::clearTake);
    }

    public void showPositions(PartLocation partLocation) {
        // Markers are refreshed before the take lookup, so they update even when the part has no
        // take.
        markerDisplay.showMarkers(partLocation);
        midiTrack.getTrackPartByPartIdOptionally(partLocation.getPartId())
                .flatMap(TrackPart::getCurrentTakeOptionally)
                .ifPresentOrElse(
                        this::showTake,
                        this::clearTake);
    }

    /**
     * Update this MIDI display with refreshed view location data
     */
    void displayTake(MidiTake take, PartLocation partLocation) {
        MidiTakeVisualizer midiTakeVisualizer = getTakeVisualizer(take);

        int startPosition = partLocation.getPosition();
        // The window ends at start plus length; for example, position 480 and length 1920 give
        // 2400.
        int endPosition = startPosition + partLocation.getLength();

        midiTakeVisualizer.position(startPosition, endPosition);

    }

    /**
     * Remove animations
     */
    void stopTake(MidiTake take) {
        MidiTakeVisualizer midiTakeVisualizer = getTakeVisualizer(take);

        // Only the motion layer is cleared; the drawn notes remain.
        midiTakeVisualizer.clearMotionLayer();
    }

    /**
     * Reset display to original state
     */
    void showTake(MidiTake take) {
        MidiTakeVisualizer midiTakeVisualizer = getTakeVisualizer(take);

        midiTakeVisualizer.displayTake();
    }

    /**
     * Reset display to initial state
     */
    void clearTake() {
        // Clears the shared display only; cached visualizers stay in the cache.
        midiDisplay.clearDisplay();
    }

    private MidiTakeVisualizer getTakeVisualizer(MidiTake take) {
        // The key is the take id alone, so a take keeps one visualizer whichever part location
        // shows it; it is created only on the first request.
        MidiTakeVisualizer midiTakeVisualizer =
                visualizerCache.computeIfAbsent(take.getId(),
                        k -> createLoopedBufferVisualizer(take));

        return midiTakeVisualizer;
    }

    /**
     * Set up animations
     */
    private MidiTakeVisualizer createLoopedBufferVisualizer(MidiTake take) {
        // Built from the whole sequence with no range or view window, unlike the previous and next
        // displays.
        MidiTakeVisualizer midiTakeVisualizer =
                takeVisualizerInjectory.createMidiTakeVisualizer(midiDisplay, take.getSequence());

        return midiTakeVisualizer;
    }
}
