/*
 * Singleton factory that gives each new OwnerAudioTrackPartRecorder the shared visualizer factory
 * and a JavaFxRunner fetched from its provider at creation time.
 */
package com.obletor.app.model.track.owner;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.wave.AudioTakeVisualizerInjectory;

@Singleton
public class OwnerAudioTrackPartRecorderInjectory {

    private final AudioTakeVisualizerInjectory audioTakeVisualizerInjectory;

    private final Provider<JavaFxRunner> javaFxRunnerProvider;

    @Inject
    public OwnerAudioTrackPartRecorderInjectory(
            AudioTakeVisualizerInjectory audioTakeVisualizerInjectory,
            Provider<JavaFxRunner> javaFxRunnerProvider) {
        this.audioTakeVisualizerInjectory = audioTakeVisualizerInjectory;
        this.javaFxRunnerProvider = javaFxRunnerProvider;
    }

    public OwnerAudioTrackPartRecorder createOwnerAudioTrackPartRecorder() {
        // Each call returns a separate recorder, so no buffers or visualizers are shared between
        // recorders made here.
        return new OwnerAudioTrackPartRecorder(audioTakeVisualizerInjectory, javaFxRunnerProvider.get());
    }
}
