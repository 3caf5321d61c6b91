/*
 * Immutable value describing where one part sits relative to the buffer being played; Lombok
 * generates its builder and getters.
 */
package com.obletor.app.audio.sequencer;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class PartLocation {
    private final String partId;
    private final SequencedPart part;
    private final int position;
    private final int length;
    private final boolean inRange;
    private final boolean enteringLoop;
    private final boolean exitingLoop;
    private final boolean countOff;
    private final boolean clickDemo;
}
