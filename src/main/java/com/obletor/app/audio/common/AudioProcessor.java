/*
 * Callback that turns an input float buffer into an output buffer and receives latency updates,
 * either as times with a sample rate or as sample counts.
 */
package com.obletor.app.audio.common;

public interface AudioProcessor {
    void processBuffers(float[] inputBuffer, float[] outputBuffer, boolean mixOutput);

    void updateLatencies(double sampleRate, double inputLatency, double outputLatency);

    void updateLatencies(int inputSamples, int outputSamples);
}
