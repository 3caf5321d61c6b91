package com.obletor.app.storage.midi;

import com.obletor.core.dto.project.MidiNoteDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Holds the Midi metadata and notes when the midi object is
 * loaded.
 */
@AllArgsConstructor
@Getter
public class MidiData {
    /**
     * Metadata read from the take file.
     */
    private final MidiMetadataDto metadata;
    /**
     * Notes in the order stored in the file.
     */
    private final List<MidiNoteDto> noteList;
}
