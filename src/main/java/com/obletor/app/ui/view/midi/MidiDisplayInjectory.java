/*
 * Guice singleton factory that builds MIDI display views around a given animation or marker pane
 * and supplies each with injected collaborators. Every create call asks the providers again, so
 * each new display gets whatever RunState and JavaFxRunner the providers return at that moment.
 */
package com.obletor.app.ui.view.midi;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.ui.custom.MeasureMarkerPane;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.common.MarkerLayerInjectory;
import com.obletor.app.ui.view.common.MeasureMarkerDisplay;

@Singleton
public class MidiDisplayInjectory {
    private final MarkerLayerInjectory markerLayerInjectory;
    /**
     * Held as providers rather than instances, so they are resolved on each create call instead of
     * once at construction.
     */
    private final Provider<RunState> runStateProvider;
    private final Provider<JavaFxRunner> javaFxRunnerProvider;

    @Inject
    public MidiDisplayInjectory(MarkerLayerInjectory markerLayerInjectory,
                                Provider<RunState> runStateProvider,
                                Provider<JavaFxRunner> javaFxRunnerProvider) {
        this.markerLayerInjectory = markerLayerInjectory;
        this.runStateProvider = runStateProvider;
        this.javaFxRunnerProvider = javaFxRunnerProvider;
    }

    public PlayMidiDisplay createPlayMidiDisplay(MidiAnimationPane midiAnimationPane) {
        return new PlayMidiDisplay(midiAnimationPane, runStateProvider.get(), javaFxRunnerProvider.get());
    }

    public EditMidiDisplay createEditMidiDisplay(MidiAnimationPane midiAnimationPane) {
        return new EditMidiDisplay(midiAnimationPane, runStateProvider.get(), javaFxRunnerProvider.get());
    }

    public OverviewMidiDisplay createOverviewMidiDisplay(MidiAnimationPane midiAnimationPane) {
        return new OverviewMidiDisplay(midiAnimationPane, runStateProvider.get(), javaFxRunnerProvider.get());
    }


    /**
     * Unlike the MIDI displays, this one receives the marker layer injectory itself instead of a
     * RunState.
     */
    public MeasureMarkerDisplay createMeasureMarkerDisplay(MeasureMarkerPane measureMarkerPane) {
        return new MeasureMarkerDisplay(measureMarkerPane, markerLayerInjectory, javaFxRunnerProvider.get());
    }

}
