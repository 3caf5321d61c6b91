/*
 * Defines how a reader copies input samples from a byte buffer into a record buffer while exposing
 * an audio level.
 */
package com.obletor.app.audio.format;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.audio.detection.AudioLevel;

import java.nio.ByteBuffer;

public interface AudioReader {
    void readInput(ByteBuffer inputBuffer, RecordBuffer recordBuffer, int sampleCount, int readIdx);

    AudioLevel getAudioLevel();
}
