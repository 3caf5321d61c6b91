/*
 * Adds rewind and read-only byte access to the sample view, for both playback and recording
 * buffers.
 */
package com.obletor.app.audio.buffer;

import java.nio.ByteBuffer;

public interface SampledAudioBuffer extends VisualAudioBuffer {

    void rewind();

    ByteBuffer asReadOnlyBuffer();

    @Override
    float getFloat(int samplePosition);

    @Override
    int available();

    @Override
    int capacity();
}
