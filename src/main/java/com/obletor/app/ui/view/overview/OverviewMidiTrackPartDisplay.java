/*
 * Draws a MIDI track part's current take in an overview animation pane, creating one visualizer
 * per take id on first use and caching it. Public calls fetch the part's current take and then
 * reposition, stop or redraw its visualizer. When the part has no current take, they clear the
 * shared MIDI display. Every visualizer draws on the one play display made from the pane at
 * construction. resetTakes evicts cached visualizers so later lookups rebuild them from the take's
 * sequence.
 */
package com.obletor.app.ui.view.overview;

import com.google.inject.Inject;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.model.take.MidiTake;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.trackpart.MidiTrackPart;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.midi.MidiDisplayInjectory;
import com.obletor.app.ui.view.midi.MidiTakeVisualizer;
import com.obletor.app.ui.view.midi.MidiTakeVisualizerInjectory;
import com.obletor.app.ui.view.midi.PlayMidiDisplay;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class OverviewMidiTrackPartDisplay<TrackPartT extends MidiTrackPart<TakeT>, TakeT extends MidiTake> {

    protected final PlayMidiDisplay midiDisplay;
    protected final MidiTakeVisualizerInjectory takeVisualizerInjectory;
    private final TrackPartT trackPart;
    /**
     * Keyed by take id. ConcurrentHashMap's computeIfAbsent builds at most one visualizer per
     * absent id.
     */
    protected final Map<String, MidiTakeVisualizer> visualizerCache = new ConcurrentHashMap<>();

    @Inject
    public OverviewMidiTrackPartDisplay(MidiAnimationPane animationPane, TrackPartT trackPart,
            MidiDisplayInjectory midiDisplayInjectory,
            MidiTakeVisualizerInjectory midiTakeVisualizerInjectory,
            LayoutService layoutService) {
        this.trackPart = trackPart;
        // One display for the whole part, shared by all cached visualizers, which is why clearTake
        // clears whatever was drawn.
        this.midiDisplay = midiDisplayInjectory.createPlayMidiDisplay(animationPane);
        this.takeVisualizerInjectory = midiTakeVisualizerInjectory;
        // Binds the pane width to the layout's third column, so the width follows that column and
        // cannot be set directly afterwards.
        animationPane.prefWidthProperty().bind(layoutService.columnThreePrefWidth());
    }

    /**
     * An absent current take clears the display instead of leaving an older take visible.
     */
    public void updatePositions(PartLocation partLocation) {
        trackPart.getCurrentTakeOptionally().ifPresentOrElse(
                t -> displayTake(t, partLocation),
                this::clearTake
        );
    }

    /**
     * Only the motion layer of the current take is cleared and its drawn notes stay. If there is
     * no take, the display is cleared.
     */
    public void stopPositions() {
        trackPart.getCurrentTakeOptionally().ifPresentOrElse(
                this::stopTake,
                this::clearTake
        );
    }

    public void showPositions() {
        trackPart.getCurrentTakeOptionally().ifPresentOrElse(
                this::showTake,
                this::clearTake
        );
    }

    /**
     * Ids of takes that were never cached are simply ignored.
     */
    public void resetTakes(List<? extends Take> takes) {
        takes.forEach(t -> visualizerCache.remove(t.getId()));
    }

    void displayTake(TakeT take, PartLocation partLocation) {
        var midiTakeVisualizer = getTakeVisualizer(take);
        int startPosition = partLocation.getPosition();
        // For example, position 0 with length 1920 gives the range 0 to 1920.
        int endPosition = startPosition + partLocation.getLength();
        midiTakeVisualizer.position(startPosition, endPosition);
    }

    void stopTake(TakeT take) {
        MidiTakeVisualizer midiTakeVisualizer = getTakeVisualizer(take);
        midiTakeVisualizer.clearMotionLayer();
    }

    void showTake(TakeT take) {
        MidiTakeVisualizer midiTakeVisualizer = getTakeVisualizer(take);
        midiTakeVisualizer.displayTake();
    }

    void clearTake() {
        midiDisplay.clearDisplay();
    }

    /**
     * A cached visualizer is reused for a known id even if the take's sequence changed, until
     * resetTakes removes it.
     */
    private MidiTakeVisualizer getTakeVisualizer(TakeT take) {
        var midiTakeVisualizer = visualizerCache.computeIfAbsent(
                take.getId(),
                k -> createLoopedBufferVisualizer(take));
        return midiTakeVisualizer;
    }

    private MidiTakeVisualizer createLoopedBufferVisualizer(TakeT take) {
        // Built from the take's sequence and drawn on the shared display.
        var midiTakeVisualizer = takeVisualizerInjectory
                .createMidiTakeVisualizer(midiDisplay, take.getSequence());
        return midiTakeVisualizer;
    }
}
