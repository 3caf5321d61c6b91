/*
 * Fills a given byte buffer from some input; RecordBuffer passes in its own buffer.
 */
package com.obletor.app.audio.buffer;

import java.nio.ByteBuffer;

public interface FormatReader {

    void readInput(ByteBuffer buffer);
}
