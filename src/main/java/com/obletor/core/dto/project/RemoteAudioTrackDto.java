/*
 * A remote member's audio track, with no fields beyond AudioTrackDto.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class RemoteAudioTrackDto extends AudioTrackDto {
}
