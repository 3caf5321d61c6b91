/*
 * Holds one part's record buffers per track id, with a fixed part id and end and mutable position,
 * offset and length. Lombok adds getters for all fields and setters only for non-final ones.
 */
package com.obletor.app.audio.sequencer;

import com.obletor.app.audio.buffer.RecordBuffer;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PositionedRecording {
    private final String partId;
    private final int end;
    private final Map<String, RecordBuffer[]> trackRecordBuffers;
    private int position;
    private int offset;
    private int length;

    public PositionedRecording(String partId, int end, Map<String, RecordBuffer[]> trackRecordBuffers) {
        this.partId = partId;
        this.end = end;
        this.trackRecordBuffers = trackRecordBuffers;
    }

    public RecordBuffer[] getRecordBuffers(String trackId) {
        return trackRecordBuffers.get(trackId);
    }
}
