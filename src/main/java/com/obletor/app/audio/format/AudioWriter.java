/*
 * Defines writing float samples into an output byte buffer, either at default volume or at a given
 * volume.
 */
package com.obletor.app.audio.format;

import java.nio.ByteBuffer;

public interface AudioWriter {
    void writeOutput(float[] outputSamples, ByteBuffer outputBuffer);

    void writeOutput(float[] outputSamples, ByteBuffer outputBuffer, int volume);
}
