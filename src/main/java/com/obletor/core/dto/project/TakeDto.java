/*
 * Abstract take entity tied to a track and a track part, with a channel count and a shared flag.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public abstract class TakeDto extends ProjectEntityDto {

    private final String trackId;
    private final String trackPartId;
    private final int numberOfChannels;
    private final boolean shared;

    /**
     * Takes nest under their track part, not under the owner.
     */
    @Override
    public String getParentId() {
        return trackPartId;
    }
}
