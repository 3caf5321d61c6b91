/*
 * Guice singleton factory that returns a new AudioQueue for the given channel and sample counts.
 */
package com.obletor.app.media.util;

import com.google.inject.Singleton;

@Singleton
public class MediaQueueInjectory {
    public AudioQueue createAudioQueue(int channelCount, int sampleCount) {
        return new AudioQueue(channelCount, sampleCount);
    }
}
