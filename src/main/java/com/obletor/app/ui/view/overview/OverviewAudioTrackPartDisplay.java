/*
 * Draws an audio track part's current take in an overview animation pane, building one visualizer
 * per take id on first use and caching it. Each public entry point looks up the part's current
 * take and then moves, stops or redraws that take's visualizer. If there is no current take, it
 * clears the shared play display instead. All visualizers draw onto the single play display made
 * from the pane in the constructor. Callers evict stale ones with resetTakes so the next lookup
 * rebuilds them from the take's buffers.
 */
package com.obletor.app.ui.view.overview;

import com.obletor.app.audio.buffer.VisualAudioBuffer;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.trackpart.AudioTrackPart;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.wave.AudioDisplayInjectory;
import com.obletor.app.ui.view.wave.AudioTakeVisualizer;
import com.obletor.app.ui.view.wave.AudioTakeVisualizerInjectory;
import com.obletor.app.ui.view.wave.PlayAudioDisplay;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Generic over the part type and its take type, so that each subclass fixes both and the take
 * handed to the visualizer methods matches the part's take parameter.
 */
public abstract class OverviewAudioTrackPartDisplay<TrackPartT extends AudioTrackPart<TakeT>, TakeT extends AudioTake> {

    protected final TrackPartT trackPart;
    protected final PlayAudioDisplay playAudioDisplay;
    protected final AudioTakeVisualizerInjectory audioTakeVisualizerInjectory;
    protected final AudioConfiguration audioConfiguration;
    /**
     * Keyed by take id. As a ConcurrentHashMap, its computeIfAbsent runs the factory at most once
     * for an absent id.
     */
    protected final Map<String, AudioTakeVisualizer> visualizerCache = new ConcurrentHashMap<>();

    public OverviewAudioTrackPartDisplay(AudioAnimationPane animationPane, TrackPartT trackPart,
            AudioDisplayInjectory audioDisplayInjectory,
            AudioTakeVisualizerInjectory audioTakeVisualizerInjectory,
            AudioConfiguration audioConfiguration,
            LayoutService layoutService) {
        this.trackPart = trackPart;
        // Built once and shared by every visualizer this instance creates, so clearTake wipes
        // whatever take was last drawn.
        this.playAudioDisplay = audioDisplayInjectory.createPlayAudioDisplay(animationPane);
        this.audioTakeVisualizerInjectory = audioTakeVisualizerInjectory;
        this.audioConfiguration = audioConfiguration;
        // Ties the pane width to the layout's third column so the pane resizes with it. A bound
        // JavaFX property cannot be set directly afterwards.
        animationPane.prefWidthProperty().bind(layoutService.columnThreePrefWidth());
    }

    /**
     * With no current take the display is cleared rather than left showing an older take.
     */
    public void updatePositions(PartLocation partLocation) {
        trackPart.getCurrentTakeOptionally().ifPresentOrElse(
                t -> displayTake(t, partLocation),
                this::clearTake
        );
    }

    /**
     * Clears only the motion layer of the current take's visualizer and keeps its drawn take. With
     * no current take the whole display is cleared.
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
     * The end is position plus length. For example, position 480 and length 960 give the range 480
     * to 1440.
     */
    void displayTake(TakeT take, PartLocation partLocation) {
        var audioTakeVisualizer = getTakeVisualizer(take);
        int startPosition = partLocation.getPosition();
        int endPosition = startPosition + partLocation.getLength();
        audioTakeVisualizer.position(startPosition, endPosition);
    }

    /**
     * Evicts visualizers for the given takes so the next lookup rebuilds them. Ids that were never
     * cached are ignored.
     */
    public void resetTakes(List<? extends Take> takes) {
        takes.forEach(t -> visualizerCache.remove(t.getId()));
    }

    void stopTake(TakeT take) {
        var audioTakeVisualizer = getTakeVisualizer(take);
        audioTakeVisualizer.clearMotionLayer();
    }

    void showTake(TakeT take) {
        var audioTakeVisualizer = getTakeVisualizer(take);
        audioTakeVisualizer.displayTake();
    }

    void clearTake() {
        playAudioDisplay.clearDisplay();
    }

    /**
     * A take id seen before returns its cached visualizer, even if the take's buffers changed
     * since, until resetTakes evicts it.
     */
    private AudioTakeVisualizer getTakeVisualizer(TakeT take) {
        var audioTakeVisualizer = visualizerCache.computeIfAbsent(
                take.getId(),
                k -> createLoopedBufferVisualizer(take));
        return audioTakeVisualizer;
    }

    private AudioTakeVisualizer createLoopedBufferVisualizer(AudioTake take) {
        // The take's track output buffers are the data the new visualizer draws from.
        VisualAudioBuffer[] audioBuffers = take.getTrackOutputBuffers();
        var audioTakeVisualizer = audioTakeVisualizerInjectory
                .createAudioTakeVisualizer(playAudioDisplay, audioBuffers);
        return audioTakeVisualizer;
    }
}
