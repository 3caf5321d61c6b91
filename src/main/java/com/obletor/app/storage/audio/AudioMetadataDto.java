/*
 * Immutable metadata stored ahead of each take's audio. Lombok supplies the getters and a builder,
 * and toBuilder lets AudioVault copy it with one field changed.
 */
package com.obletor.app.storage.audio;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@SuperBuilder(toBuilder = true)
@Getter
public class AudioMetadataDto {
    private final int dataFormatVersion;
    private final String takeId;
    private final String trackId;
    private final String trackPartId;
    private final String projectId;
    private final String ownerId;
    private final long timestamp;
    private final int audioLength;
    private final int numberOfChannels;
}
