/*
 * Abstract link between a track and a part, listing its takes as strings and naming the current
 * take's id.
 */
package com.obletor.core.dto.project;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public abstract class TrackPartDto extends ProjectEntityDto {

    private final String trackId;
    private final String partId;
    private final List<String> takes;
    private final String currentTakeId;

    /**
     * The parent is the track, so track parts nest under tracks.
     */
    @Override
    public String getParentId() {
        return trackId;
    }
}
