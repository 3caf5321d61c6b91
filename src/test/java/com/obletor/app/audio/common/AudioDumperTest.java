/*
 * End-to-end check of the audio dump. A program on a temporary data directory creates an empty
 * project and plays with the click tone on for 1.5 seconds. The menu then writes its dump, which
 * must be a stereo 44.1 kHz wave holding at least one sample louder than 100. The finally block
 * stops playback, shuts audio down, closes the program, clears the property and deletes the file
 * even when an assertion fails.
 */
package com.obletor.app.audio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.audio.services.AudioServices;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.controller.common.MenuController;

import java.io.File;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioDumperTest {

    /**
     * System property that switches debug audio on; getDebugAudio is asserted true after it is
     * set.
     */
    private static final String DEBUG_AUDIO = "com.audiozirrus.app.debugaudio";

    @TempDir
    Path dataDir;

    @Test
    void dumpAudioFromTheMenuWritesTheLastOutputToAWaveFile() throws Exception {
        TestFx.start();
        // Written where the program runs, as the menu item does.
        File dump = new File("audio-dump.wav");
        // Set before the program is created, and cleared in finally so later tests do not inherit
        // it.
        System.setProperty(DEBUG_AUDIO, "true");
        TestProgram program = new TestProgram(dataDir);
        try {
            program.get(ProfileStore.class).saveUserProfile(new UserProfile());
            program.get(PreferencesStore.class).load();
            program.get(ProjectStore.class).initialize();
            program.get(AudioServices.class).initialize();
            program.get(ProjectLoader.class).createEmptyProject();
            program.get(ClickTonePlayer.class).clickEnabled().set(true);
            program.get(RunState.class).play();
            // Lets playback run long enough for clicks to reach the output that the dump captures.
            Thread.sleep(1500);

            MenuController menu = program.get(MenuController.class);
            assertTrue(menu.getDebugAudio());
            menu.dumpAudio();
            menu.dumpAudioTimings();

            try (AudioInputStream wave = AudioSystem.getAudioInputStream(dump)) {
                AudioFormat format = wave.getFormat();
                assertEquals(2, format.getChannels());
                assertEquals(44100f, format.getSampleRate());
                byte[] samples = wave.readAllBytes();
                boolean clickHeard = false;
                // Treats each byte pair as a signed 16-bit little-endian sample. Bytes 0x10, 0x02
                // give 528 and bytes 0x00, 0xFF give -256, both above 100 in size. The loop ends
                // at the first such sample.
                for (int i = 0; i + 1 < samples.length && !clickHeard; i += 2) {
                    clickHeard = Math.abs((short) ((samples[i] & 0xff) | (samples[i + 1] << 8))) > 100;
                }
                assertTrue(clickHeard, "the dump holds no click");
            }
        } finally {
            program.get(RunState.class).stop();
            program.get(AudioServices.class).shutdown();
            program.close();
            System.clearProperty(DEBUG_AUDIO);
            // Deleted by hand because it lies outside the @TempDir that JUnit removes.
            dump.delete();
        }
    }
}
