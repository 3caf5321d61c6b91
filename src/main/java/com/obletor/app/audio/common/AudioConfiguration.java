/*
 * Holds mutable audio sizing settings shared as a singleton: a crossfade length and a buffer
 * length, which default to 128 and 256, and a latency that stays 0 until set.
 */
package com.obletor.app.audio.common;

import com.google.inject.Singleton;

@Singleton
public class AudioConfiguration {

    private int crossfadeLength;

    private int bufferLength;

    private int latency;

    public AudioConfiguration() {

        /*
         * crossfadeLength should be half as long as buffer length.
         * 128 < 256
         */
        crossfadeLength = 128;
        bufferLength = 256;
    }

    public int getBufferLength() {
        return bufferLength;
    }

    /**
     * The setters do not validate values or keep the crossfade at half the buffer length.
     */
    public void setBufferLength(int bufferLength) {
        this.bufferLength = bufferLength;
    }

    public int getCrossfadeLength() {
        return crossfadeLength;
    }

    public void setCrossfadeLength(int crossfadeLength) {
        this.crossfadeLength = crossfadeLength;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public int getLatency() {
        return latency;
    }
}
