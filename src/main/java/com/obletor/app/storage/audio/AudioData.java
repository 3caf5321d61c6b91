/*
 * Pairs a take's metadata with one PlayBuffer for each given ByteBuffer, in the same order; the
 * constructor builds all the wrappers at once.
 */
package com.obletor.app.storage.audio;

import com.obletor.app.audio.buffer.PlayBuffer;

import java.nio.ByteBuffer;

public class AudioData {
    private final PlayBuffer[] buffers;
    private final AudioMetadataDto metadata;

    public AudioData(AudioMetadataDto metadata, ByteBuffer[] buffers) {
        this.buffers = createPlayBuffers(buffers);
        this.metadata = metadata;
    }

    /**
     * Returns the internal array itself, so changes made by callers show up here.
     */
    public PlayBuffer[] getAudioBuffers() {
        return buffers;
    }

    public AudioMetadataDto getMetadata() {
        return metadata;
    }

    private PlayBuffer[] createPlayBuffers(ByteBuffer[] buffers) {
        PlayBuffer[] playBuffers = new PlayBuffer[buffers.length];
        for (int i = 0; i < buffers.length; i++) {
            playBuffers[i] = new PlayBuffer(buffers[i]);
        }
        return playBuffers;
    }
}
