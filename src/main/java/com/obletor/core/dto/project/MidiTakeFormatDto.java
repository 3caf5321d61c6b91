/*
 * The encoding and timing that together describe a MIDI take's format.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class MidiTakeFormatDto {

    private final MidiEncodingType encoding;
    private final TimingDto timing;
}
