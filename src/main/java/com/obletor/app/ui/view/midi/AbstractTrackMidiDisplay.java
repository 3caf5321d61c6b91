/*
 * Shared base for displays of a MIDI track. It keeps the track, a play display created for the
 * animation pane, and a cache of take visualizers keyed by take id. It also ties the pane's
 * preferred width to the layout's third column.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.LayoutService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractTrackMidiDisplay {

    protected final MidiTrack<?, ?> midiTrack;
    protected final Map<String, MidiTakeVisualizer> visualizerCache = new ConcurrentHashMap<>();
    protected final PlayMidiDisplay midiDisplay;
    protected final MidiTakeVisualizerInjectory takeVisualizerInjectory;

    public AbstractTrackMidiDisplay(MidiAnimationPane animationPane, MidiTrack<?, ?> midiTrack, MidiDisplayInjectory midiDisplayInjectory, MidiTakeVisualizerInjectory midiTakeVisualizerInjectory, LayoutService layoutService) {
        this.midiTrack = midiTrack;
        this.midiDisplay = midiDisplayInjectory.createPlayMidiDisplay(animationPane);
        this.takeVisualizerInjectory = midiTakeVisualizerInjectory;

        // Once bound, the pane's preferred width follows the column and can no longer be set
        // directly.
        animationPane.prefWidthProperty().bind(layoutService.columnThreePrefWidth());
    }

    public void resetTakes(List<? extends Take> takes) {
        // Ids not in the cache are ignored. A take with a null id throws, since ConcurrentHashMap
        // rejects null keys.
        takes.forEach(t -> visualizerCache.remove(t.getId()));
    }
}
