/*
 * Immutable musical timing: tempo, meter, length in measures, and lead-in and tail counts.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class TimingDto {

    // beats per minute
    private final int tempo;
    // beats per measure
    private final int beats;
    private final int measures;
    // measures played before and after the part
    private final int leadIn;
    private final int tail;

    /**
     * Timing without lead-in or tail: build(120, 4, 8) yields leadIn 0 and tail 0.
     */
    public static TimingDto build(int tempo, int beats, int measures) {
        return build(tempo, beats, measures, 0, 0);
    }

    /**
     * A null lead-in or tail becomes 0, so callers can pass optional boxed values without checking
     * them.
     */
    public static TimingDto build(int tempo, int beats, int measures, Integer leadIn, Integer tail) {
        return TimingDto.builder()
                .tempo(tempo)
                .beats(beats)
                .measures(measures)
                .leadIn(leadIn == null ? 0 : leadIn)
                .tail(tail == null ? 0 : tail)
                .build();
    }
}
