/*
 * Abstract positioned track shared by audio and MIDI tracks, with an output list, mute and solo
 * flags and a level.
 */
package com.obletor.core.dto.project;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public abstract class TrackDto extends PositionedEntityDto {

    private final List<String> outputs;
    private final boolean muted;
    private final boolean solo;
    private final int level;
}
