/*
 * Guice singleton factory for take visualizers. It supplies the shared layer factory, so callers
 * pass only the display, the buffers and, for a partial view, the sample range, view offset and
 * view length.
 */
package com.obletor.app.ui.view.wave;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.buffer.VisualAudioBuffer;

@Singleton
public class AudioTakeVisualizerInjectory {
    private final AudioLayerInjectory audioWaveLayerInjectory;

    @Inject
    public AudioTakeVisualizerInjectory(AudioLayerInjectory audioWaveLayerInjectory) {
        this.audioWaveLayerInjectory = audioWaveLayerInjectory;
    }

    public AudioTakeVisualizer createAudioTakeVisualizer(AudioTakeDisplayInterface takeDisplayInterface, VisualAudioBuffer[] buffers) {
        return new AudioTakeVisualizer(takeDisplayInterface, buffers, audioWaveLayerInjectory);
    }

    /**
     * The range arguments pass unchanged to the layer, where the range is half-open.
     */
    public AudioTakeVisualizer createAudioTakeVisualizer(AudioTakeDisplayInterface takeDisplayInterface, VisualAudioBuffer[] buffers,
                                                         int rangeStart, int rangeEnd, int viewOffset, int viewLength) {
        return new AudioTakeVisualizer(takeDisplayInterface, buffers, rangeStart, rangeEnd, viewOffset, viewLength, audioWaveLayerInjectory);
    }
}
