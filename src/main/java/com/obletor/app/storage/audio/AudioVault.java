/*
 * Stores each take's audio as a file holding its serialized metadata followed by the raw channel
 * buffers, and reads that file back as AudioData. Saving builds float-format metadata from the
 * take and writes the file only once, so an existing file is never overwritten. Loading first
 * moves any file still in the legacy folder under the projects directory to the take's project
 * path. It then reads the length-prefixed metadata and the channels in order, converts integer
 * samples to float, and loops short audio to fill the take's current format length.
 */
package com.obletor.app.storage.audio;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.StorageException;
import com.obletor.app.storage.common.BaseVault;
import com.obletor.app.storage.common.FileService;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.util.AudioUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import lombok.extern.slf4j.Slf4j;

@Singleton
@Slf4j
public class AudioVault extends BaseVault {
    /**
     * Load converts only files tagged INT32_AUDIO_FORMAT; save always tags new files as
     * FLOAT32_AUDIO_FORMAT.
     */
    private static final int INT32_AUDIO_FORMAT = 1;
    private static final int FLOAT32_AUDIO_FORMAT = 2;

    /**
     * Folder under the projects directory from which load moves take files to their project
     * location.
     */
    private final Path legacyVaultLocation;

    private static final String LEGACY_VAULT = "audio-vault";
    private static final String AUDIO_SUFFIX = ".aza";

    @Inject
    public AudioVault(FileService fileService, PreferencesStore preferencesStore) {
        super(fileService, AUDIO_SUFFIX);
        this.legacyVaultLocation = Paths.get(preferencesStore.getProjectsDirectory()).resolve(LEGACY_VAULT);
    }

    /**
     * Replaces any file already at the project path. An I/O failure is logged and rethrown as
     * StorageException.
     */
    public void migrateFromCentralToProject(String takeId) {
        Path legacyFile = getLegacyFileName(takeId);
        Path migratedFile = getAudioFilePath(takeId);
        try {
            fileService.move(legacyFile, migratedFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            String message = String.format("Failed to migrate legacy take %s from %s to %s.", takeId, legacyFile, migratedFile);
            log.error(message, e);
            throw new StorageException(message, e);
        }
    }

    // ---------------------- storage

    public void save(AudioTake take) {
        Path filePath = getAudioFilePath(take.getId());

        // Writes only when no file exists at the take's path, so saving the same take again leaves
        // the stored audio unchanged.
        if (fileDoesNotExist(filePath)) {
            AudioMetadataDto metadata = createTakeMetadata(take);
            ByteBuffer[] audioBuffers = take.getReadOnlyAudioBuffers();
            saveTakeData(filePath, metadata, audioBuffers);
        }
    }

    private AudioMetadataDto createTakeMetadata(AudioTake take) {
        // data format version 1 was integer format, version 2 is floating point format.
        AudioMetadataDto metadata = AudioMetadataDto.builder()
                .dataFormatVersion(FLOAT32_AUDIO_FORMAT)
                .takeId(take.getId())
                .trackPartId(take.getTrackPartId())
                .trackId(take.getTrackId())
                .projectId(take.getProjectId())
                .ownerId(take.getOwnerId())
                .timestamp(take.getTimestamp())
                .audioLength(take.getLength())
                .numberOfChannels(take.getNumberOfChannels()).build();
        return metadata;
    }

    // ----------------- retrieval

    public AudioData load(AudioTakeDto dto) {
        String takeId = dto.getId();
        // The move replaces existing files, so a copy in the legacy folder wins over one already
        // at the project path.
        Path filePath = getLegacyFileName(takeId);
        if (fileService.exists(filePath)) {
            migrateFromCentralToProject(takeId);
        }

        // reading the audio file from the project directory structure
        filePath = getAudioFilePath(takeId);
        FileChannel readChannel = openFileForReading(filePath);

        // Metadata must be read first: it leaves the channel positioned at the audio, and its
        // channel count and length size the buffers.
        AudioMetadataDto metadata = loadFileMetadata(readChannel);
        ByteBuffer[] audioBuffers = AudioUtil.allocateAudioBuffers(metadata.getNumberOfChannels(), metadata.getAudioLength());
        readAudio(audioBuffers, readChannel);

        // audio data format processing
        if (metadata.getDataFormatVersion() == INT32_AUDIO_FORMAT) {
            convertBufferValuesFromIntToFloat(audioBuffers);
            metadata = metadata.toBuilder().dataFormatVersion(FLOAT32_AUDIO_FORMAT).build();
        }

        // The take's current format may need more samples than were recorded; in that case each
        // channel is repeated until it reaches that length.
        int formatLength = AudioUtil.convertTimingToTotalSampleLength(dto.getCurrentFormat().getTiming());
        if (formatLength > metadata.getAudioLength()) {
            loopCopyBuffersToFormatLength(audioBuffers, formatLength);
        }

        close(readChannel);

        AudioData audioData = new AudioData(metadata, audioBuffers);
        return audioData;
    }

    /**
     * Replaces each channel buffer with a new one of formatLength, filled by copying the original
     * byte by byte from its current position and wrapping back to its start. For example, a 4-byte
     * recording ABCD copied into a 10-byte buffer becomes ABCDABCDAB. The flip leaves the new
     * buffer at position 0 with its limit at the end.
     */
    private void loopCopyBuffersToFormatLength(ByteBuffer[] audioBuffers, int formatLength) {
        for (int channel = 0; channel < audioBuffers.length; channel++) {
            ByteBuffer loopedBuffer = AudioUtil.allocateAudioBuffer(formatLength);
            ByteBuffer audioBuffer = audioBuffers[channel];
            while (loopedBuffer.hasRemaining()) {
                loopedBuffer.put(audioBuffer.get());
                // Rewinding as soon as the source runs out keeps the next get from throwing
                // BufferUnderflowException.
                if (!audioBuffer.hasRemaining()) {
                    audioBuffer.rewind();
                }
            }
            loopedBuffer.flip();
            audioBuffers[channel] = loopedBuffer;
        }
    }

    public Path getAudioFilePath(String takeId) {
        return getVaultPathForTake(takeId);
    }

    private void saveTakeData(Path filePath, AudioMetadataDto metadata, ByteBuffer[] audioBuffers) {
        // Metadata is written before the audio, matching the order in which load reads them back.
        writeTakeFile(filePath, fileChannel -> {
            writeObject(fileChannel, metadata);
            writeAudio(audioBuffers, fileChannel);
        });
    }

    private boolean fileDoesNotExist(Path filePath) {
        return !fileService.exists(filePath);
    }

    /**
     * Writes the channel buffers back to back with no separators, so the reader needs the
     * metadata's channel count and length to split them again.
     */
    private void writeAudio(ByteBuffer[] audioBuffers, FileChannel writeChannel) {
        try {
            for (ByteBuffer buffer : audioBuffers) {
                writeChannel.write(buffer);
            }
        } catch (IOException e) {
            String message = "Failed to store audio data.";
            log.error(message, e);
            throw new StorageException(message, e);
        }
    }

    // converts the integer samples of format version 1 to float samples
    private void convertBufferValuesFromIntToFloat(ByteBuffer[] audioBuffers) {
        // Each int is divided by Integer.MAX_VALUE, which maps the int range to about -1.0 to 1.0;
        // for example, 1073741823 becomes about 0.5. The new buffer keeps the same byte size
        // because both sample types take 4 bytes.
        for (int i = 0; i < audioBuffers.length; i++) {
            ByteBuffer legacy = audioBuffers[i];
            ByteBuffer convertedBuffer = ByteBuffer.allocate(legacy.capacity());
            legacy.rewind();
            while (legacy.hasRemaining()) {
                int sample = legacy.getInt();
                float convertedSample = sample / (float) Integer.MAX_VALUE;
                convertedBuffer.putFloat(convertedSample);
            }
            // Leaves the converted buffer at position 0 so the looping step and playback read it
            // from the start.
            convertedBuffer.rewind();
            audioBuffers[i] = convertedBuffer;
        }
    }

    private AudioMetadataDto loadFileMetadata(FileChannel readChannel) {
        // Reads an int length, then that many bytes as the serialized metadata object.
        int metadataLength = readIntLength(readChannel);
        AudioMetadataDto metadata = readObject(readChannel, metadataLength, AudioMetadataDto.class);
        return metadata;
    }

    private void readAudio(ByteBuffer[] audioBuffers, FileChannel readChannel) {
        try {
            // Channels are filled one after another in file order, and each is rewound to position
            // 0 so it can be read from the start.
            for (ByteBuffer buffer : audioBuffers) {
                readChannel.read(buffer);
                buffer.rewind();
            }
        } catch (IOException e) {
            String message = "Failed to load audio data.";
            log.error(message, e);
            throw new StorageException(message, e);
        }
    }

    /**
     * Resolves the take's file name with the .aza suffix inside the legacy folder rather than the
     * project location used by getAudioFilePath.
     */
    private Path getLegacyFileName(String takeId) {
        return getVaultPathForTake(takeId, AUDIO_SUFFIX, legacyVaultLocation);
    }
}
