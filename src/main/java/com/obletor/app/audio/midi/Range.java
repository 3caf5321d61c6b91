/*
 * Holds a start and end pair. It counts as out of range only when both are negative.
 */
package com.obletor.app.audio.midi;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class Range {
    private final int start;
    private final int end;

    public boolean isOutOfRange() {
        return start < 0 && end < 0;
    }
}
