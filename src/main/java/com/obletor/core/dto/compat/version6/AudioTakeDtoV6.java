/*
 * Version 6 audio take, tied to its track and track part by id, with a channel count and a shared
 * flag. It fills the audio take lists of AudioProjectDtoV4 and of the version 5 component groups.
 */
package com.obletor.core.dto.compat.version6;

import com.obletor.core.dto.project.ProjectEntityDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A take before takes recorded their format.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class AudioTakeDtoV6 extends ProjectEntityDto {

    private final String trackId;
    private final String trackPartId;
    private final int numberOfChannels;
    private final boolean shared;
}
