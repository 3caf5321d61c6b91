/*
 * Writes audio from an in-memory byte stream to a file of the given type through javax.sound
 * AudioSystem, logging any IOException and rethrowing it as a RuntimeException.
 */
package com.obletor.app.audio.export;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import lombok.extern.slf4j.Slf4j;

/**
 * Utility to export wav files.
 */
@Slf4j
public class AudioSystemUtil {

    public void writeAudioFile(final ByteArrayInputStream audioInputStream,
                               final File destFile,
                               final AudioFormat audioFormat,
                               final int frameLength,
                               final AudioFileFormat.Type type) {
        try {
            // frameLength counts frames, not bytes: with 4-byte stereo 16-bit frames, 1000 frames
            // read 4000 bytes from the stream.
            final AudioInputStream ais = new AudioInputStream(audioInputStream, audioFormat, frameLength);
            AudioSystem.write(ais, type, destFile);
        } catch (IOException e) {
            String msg = "Failed to write audio file.";
            log.error(msg, e);
            throw new RuntimeException(msg, e);
        }
    }
}
