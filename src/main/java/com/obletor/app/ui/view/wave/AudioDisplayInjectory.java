/*
 * Guice singleton factory for the waveform displays and the measure marker display. Each create
 * call pulls a RunState and a JavaFxRunner from their providers at that moment, so each display
 * gets whatever instance those bindings yield then, not one fixed when the factory was built.
 */
package com.obletor.app.ui.view.wave;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.custom.MeasureMarkerPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.common.MarkerLayerInjectory;
import com.obletor.app.ui.view.common.MeasureMarkerDisplay;

@Singleton
public class AudioDisplayInjectory {
    private final MarkerLayerInjectory markerLayerInjectory;
    /**
     * Providers defer the lookup until a display is created.
     */
    private final Provider<RunState> runStateProvider;
    private final Provider<JavaFxRunner> javaFxRunnerProvider;

    @Inject
    public AudioDisplayInjectory(MarkerLayerInjectory markerLayerInjectory, Provider<RunState> runStateProvider,
                                 Provider<JavaFxRunner> javaFxRunnerProvider) {
        this.markerLayerInjectory = markerLayerInjectory;
        this.runStateProvider = runStateProvider;
        this.javaFxRunnerProvider = javaFxRunnerProvider;
    }

    /**
     * The record, play and overview displays differ only in the subclass built; all take the same
     * pane, run state and runner arguments.
     */
    public RecordAudioDisplay createRecordAudioDisplay(AudioAnimationPane audioAnimationPane) {
        return new RecordAudioDisplay(audioAnimationPane, runStateProvider.get(), javaFxRunnerProvider.get());
    }

    public PlayAudioDisplay createPlayAudioDisplay(AudioAnimationPane audioAnimationPane) {
        return new PlayAudioDisplay(audioAnimationPane, runStateProvider.get(), javaFxRunnerProvider.get());
    }

    public OverviewAudioDisplay createOverviewAudioDisplay(AudioAnimationPane audioAnimationPane) {
        return new OverviewAudioDisplay(audioAnimationPane, runStateProvider.get(), javaFxRunnerProvider.get());
    }

    /**
     * Unlike the audio displays, the marker display gets the marker layer factory and no run
     * state.
     */
    public MeasureMarkerDisplay createMeasureMarkerDisplay(MeasureMarkerPane measureMakerPane) {
        return new MeasureMarkerDisplay(measureMakerPane, markerLayerInjectory, javaFxRunnerProvider.get());
    }
}
