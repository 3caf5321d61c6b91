/*
 * Writes float samples into an output byte buffer as 32-bit floats, scaling each one by a volume
 * and then clipping it.
 */
package com.obletor.app.audio.format;

import com.obletor.app.audio.util.Attenuator;

import java.nio.ByteBuffer;

public class Float32Writer extends AudioWriterBase implements AudioWriter {

    @Override
    public void writeOutput(float[] outputSamples, ByteBuffer outputBuffer) {
        writeOutput(outputSamples, outputBuffer,100);
    }

    @Override
    public void writeOutput(float[] outputSamples, ByteBuffer outputBuffer, int volume) {
        // Rewinds so each call writes from position zero; the buffer needs 4 bytes per sample, or
        // putFloat throws BufferOverflowException.
        outputBuffer.rewind();
        for (float outputSample : outputSamples) {
            outputSample = Attenuator.attenuate(outputSample, volume);
            // Clipping after attenuation keeps the written value within -1.0 to 1.0, whatever the
            // volume scaling produced.
            outputSample = processOutputSample(outputSample);
            outputBuffer.putFloat(outputSample);
        }
    }
}
