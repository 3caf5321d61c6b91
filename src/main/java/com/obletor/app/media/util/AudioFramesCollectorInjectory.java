/*
 * Guice singleton factory that returns a new, separate S32 or Flt audio frames collector on every
 * call.
 */
package com.obletor.app.media.util;

import com.google.inject.Singleton;

@Singleton
public class AudioFramesCollectorInjectory {
    public S32AudioFramesCollector createS32AudioFramesCollector() {
        return new S32AudioFramesCollector();
    }

    public FltAudioFramesCollector createFltAudioFramesCollector() {
        return new FltAudioFramesCollector();
    }
}
