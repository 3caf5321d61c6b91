/*
 * The local user's audio track, adding its inputs and whether it is armed for recording.
 */
package com.obletor.core.dto.project;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class OwnerAudioTrackDto extends AudioTrackDto {

    private final List<String> inputs;
    private final boolean armedForRecord;
}
