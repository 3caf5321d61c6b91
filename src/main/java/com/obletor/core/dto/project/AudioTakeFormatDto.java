/*
 * The encoding, sample rate, crossfade length and timing that together describe an audio take's
 * format.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class AudioTakeFormatDto {

    private final AudioEncodingType encoding;
    private final int sampleRate;
    private final int crossfadeLength;
    private final TimingDto timing;
}
