/*
 * Channel that copies a given length of device input, starting from an offset, into a record
 * buffer and reports its level.
 */
package com.obletor.app.audio.common;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.audio.detection.AudioLevel;

public interface InputChannel extends Channel {
    void readInput(RecordBuffer recordBuffer, int length, int inputOffset);

    AudioLevel getAudioLevel();
}
