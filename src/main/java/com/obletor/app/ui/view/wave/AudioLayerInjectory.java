/*
 * Guice singleton factory for audio layers, built either over the buffers' full length or over a
 * given sample range placed within a view.
 */
package com.obletor.app.ui.view.wave;

import com.google.inject.Singleton;
import com.obletor.app.audio.buffer.VisualAudioBuffer;

@Singleton
public class AudioLayerInjectory {

    public AudioLayer createAudioLayer(VisualAudioBuffer[] buffers) {
        return new AudioLayer(buffers);
    }

    public AudioLayer createAudioLayer(VisualAudioBuffer[] buffers, int rangeStart, int rangeEnd, int viewOffset, int viewLength) {
        return new AudioLayer(buffers, rangeStart, rangeEnd, viewOffset, viewLength);
    }
}
