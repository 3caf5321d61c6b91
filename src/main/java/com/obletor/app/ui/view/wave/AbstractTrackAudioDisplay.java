/*
 * Base for a track's audio view. It builds a play display for the given animation pane through the
 * display factory and keeps the owning track, the visualizer factory and the audio settings for
 * subclasses. It also holds a cache of visualizers keyed by take id. The pane's preferred width
 * follows the layout service's third-column width.
 */
package com.obletor.app.ui.view.wave;

import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.services.LayoutService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractTrackAudioDisplay {
    protected final PlayAudioDisplay playAudioDisplay;
    /**
     * Keyed by take id, the key resetTakes removes by; a concurrent map allows access from more
     * than one thread.
     */
    protected final Map<String, AudioTakeVisualizer> visualizerCache;
    protected final AudioTrack<?, ?> ownerAudioTrack;
    protected final AudioTakeVisualizerInjectory audioTakeVisualizerInjectory;
    protected final AudioConfiguration audioConfiguration;

    public AbstractTrackAudioDisplay(AudioAnimationPane audioAnimationPane, AudioTrack<?, ?> ownerAudioTrack, AudioDisplayInjectory audioDisplayInjectory,
                                     AudioTakeVisualizerInjectory audioTakeVisualizerInjectory, AudioConfiguration audioConfiguration, LayoutService layoutService) {
        visualizerCache = new ConcurrentHashMap<>();
        this.playAudioDisplay = audioDisplayInjectory.createPlayAudioDisplay(audioAnimationPane);
        this.ownerAudioTrack = ownerAudioTrack;
        this.audioTakeVisualizerInjectory = audioTakeVisualizerInjectory;
        this.audioConfiguration = audioConfiguration;

        // A binding rather than a one-off set, so the pane width keeps following later column
        // resizes.
        audioAnimationPane.prefWidthProperty().bind(layoutService.columnThreePrefWidth());
    }

    /**
     * Drops the cached visualizer of each given take; ids absent from the cache are ignored by
     * Map.remove, and an empty list changes nothing.
     */
    public void resetTakes(List<? extends Take> audioTakes) {
        audioTakes.forEach(at -> visualizerCache.remove(at.getId()));
    }
}
