/*
 * Reads straight from the given buffer without copying it, so the caller sees that buffer's
 * position advance.
 */
package com.obletor.core.util;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the remaining bytes of a ByteBuffer, advancing its position.
 */
public class ByteBufferInputStream extends InputStream {

    private final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() {
        if (!buffer.hasRemaining()) {
            return -1;
        }
        // Masking maps a signed byte such as -1 to 255, which keeps -1 free to mean end of stream.
        return buffer.get() & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        // A zero-length request returns 0 even at end of stream, as the InputStream contract
        // requires.
        if (length == 0) {
            return 0;
        }
        if (!buffer.hasRemaining()) {
            return -1;
        }
        // Copies at most what remains: with 10 bytes remaining and a length of 64, it copies 10
        // and returns 10.
        int count = Math.min(length, buffer.remaining());
        buffer.get(bytes, offset, count);
        return count;
    }

    @Override
    public int available() {
        return buffer.remaining();
    }
}
