/*
 * Same fields as RemoteMidiTrackDtoV3; only the type tells the two apart, which keeps owner and
 * remote MIDI tracks in separate lists of AudioProjectDtoV4.
 */
package com.obletor.core.dto.compat.version3;

import com.obletor.core.dto.project.ProjectEntityDto;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class OwnerMidiTrackDtoV3 extends ProjectEntityDto {

    private final List<String> outputs;
    private final boolean muted;
    private final boolean solo;
    private final int level;
}
