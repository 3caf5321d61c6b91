/*
 * One MIDI note with key and velocity, placed by measure and beat, with finer placement and length
 * in ticks.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class MidiNoteDto {

    private final int key;
    private final int velocity;
    private final int measure;
    private final int beat;
    // ticks within the beat
    private final int start;
    // length in ticks
    private final int duration;
}
