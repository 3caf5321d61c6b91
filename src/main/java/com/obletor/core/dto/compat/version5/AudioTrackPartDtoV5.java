/*
 * Version 5 audio track part, linking a track and a part and listing its takes. Unlike
 * MidiTrackPartDtoV3, which points at its current take by an index into takes, it names that take
 * by id.
 */
package com.obletor.core.dto.compat.version5;

import com.obletor.core.dto.project.ProjectEntityDto;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class AudioTrackPartDtoV5 extends ProjectEntityDto {

    private final String trackId;
    private final String partId;
    private final List<String> takes;
    private final String currentTakeId;
}
