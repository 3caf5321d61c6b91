/*
 * Output channel whose byte buffer for the device is kept sized to match the mix buffer.
 */
package com.obletor.app.audio.common;

import com.obletor.app.audio.format.AudioWriter;

import java.nio.ByteBuffer;

public class AudioOutputChannel extends AbstractOutputChannel {

    private ByteBuffer outputBuffer;

    public AudioOutputChannel(String outputName, AudioWriter writer) {
        super(outputName, writer);
        this.outputBuffer = ByteBuffer.allocate(0);
    }

    @Override
    public ByteBuffer getByteBuffer() {
        return outputBuffer;
    }

    @Override
    public void ensureMixBufferSize(int bufferSize) {
        // Four bytes per mix sample, e.g. 256 samples give 1024 bytes. The buffer is reallocated
        // only on a change, and then the parent resizes the float mix buffer to the same sample
        // count.
        int capacity = bufferSize << 2;
        if (this.outputBuffer.capacity() != capacity) {
            this.outputBuffer = ByteBuffer.allocate(capacity);
        }
        super.ensureMixBufferSize(bufferSize);
    }
}
