package com.obletor.core.dto.compat.version1;

import com.obletor.core.dto.project.ProjectEntityDto;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class AudioTrackPartDtoV1 extends ProjectEntityDto {

    private final String trackId;
    private final String partId;
    /**
     * Take ids. takeIndex points into this list, so reordering it also means updating takeIndex.
     */
    private final List<String> takes;
    // index of the current take in takes, -1 when no take is set
    private final int takeIndex;
}
