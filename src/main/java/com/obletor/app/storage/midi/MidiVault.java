package com.obletor.app.storage.midi;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.model.take.MidiTake;
import com.obletor.app.storage.common.BaseVault;
import com.obletor.app.storage.common.FileService;
import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.MidiTakeDto;

import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the MIDI messages in .azm file.
 */
@Singleton
public class MidiVault extends BaseVault {
    private static final Type NOTE_LIST_TYPE =
            new TypeToken<ArrayList<MidiNoteDto>>() {}
                    .getType();

    /**
     * Written into every new file's metadata.
     */
    private static final int DATA_FORMAT_VERSION = 1;
    private static final String MIDI_SUFFIX = ".azm";


    @Inject
    public MidiVault(FileService fileService) {
        super(fileService, MIDI_SUFFIX);
    }

    /**
     * Saves the Midi sequence.
     *
     * @param midiTake The take to save.
     */
    public void save(MidiTake midiTake) {
        String takeId = midiTake.getId();
        Path filePath = getMidiFilePath(takeId);

        // Writes only once per take id; if the file exists, a changed sequence is not saved.
        if (!fileService.exists(filePath)) {
            MidiMetadataDto metadata = MidiMetadataDto.builder()
                    .dataFormatVersion(DATA_FORMAT_VERSION)
                    .takeId(takeId)
                    .trackId(midiTake.getTrackId())
                    .trackPartId(midiTake.getTrackPartId())
                    .projectId(midiTake.getProjectId())
                    .ownerId(midiTake.getOwnerId())
                    .build();
            List<MidiNoteDto> notes = midiTake.getSequence().getNotes();
            saveTakeData(filePath, metadata, notes);
        }
    }

    /**
     * Saves the take data including the metadata and Midi notes list to the given path.
     *
     * @param filePath The path to save the data to.
     * @param metadata The metadata to save.
     * @param notes    The midi notes to save.
     */
    private void saveTakeData(Path filePath,
                              MidiMetadataDto metadata,
                              List<MidiNoteDto> notes) {
        // Metadata is written before notes; load reads them in that same order.
        writeTakeFile(filePath, fileChannel -> {
            writeObject(fileChannel, metadata);
            writeObject(fileChannel, notes);
        });
    }


    /**
     * Loads the Midi sequence specified by the Midi take.
     *
     * @param midiTakeDto The Midi take DTO.
     * @return The loaded midi sequence for the take.
     */
    public MidiData load(MidiTakeDto midiTakeDto) {
        Path filePath = getMidiFilePath(midiTakeDto.getId());
        FileChannel fileChannel = openFileForReading(filePath);

        // Each object is read as an int length followed by that many bytes, metadata first.
        int metadataLength = readIntLength(fileChannel);
        MidiMetadataDto midiMetadataDto = readObject(fileChannel,
                metadataLength, MidiMetadataDto.class);

        int notesLength = readIntLength(fileChannel);
        List<MidiNoteDto> midiNotes = readObject(fileChannel, notesLength,
                NOTE_LIST_TYPE);

        MidiData midiData = new MidiData(midiMetadataDto, midiNotes);

        close(fileChannel);

        return midiData;
    }

    /**
     * The path comes from the take id and the vault's .azm suffix.
     */
    public Path getMidiFilePath(String takeId) {
        return getVaultPathForTake(takeId);
    }
}
