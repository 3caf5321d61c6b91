/*
 * Header stored ahead of a take's MIDI notes, holding the data format version plus the ids tying
 * the take to its track, project and owner.
 */
package com.obletor.app.storage.midi;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
public class MidiMetadataDto {
    // The version of this data format.
    private final int dataFormatVersion;
    private final String takeId;
    private final String trackId;
    private final String trackPartId;
    private final String projectId;
    private final String ownerId;
}
