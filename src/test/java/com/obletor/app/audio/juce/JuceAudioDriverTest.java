/*
 * Checks that the program's audio driver is a JuceAudioDriver, that it moves the play position
 * once playing starts, and that it replaces saved playback and recording devices it cannot find
 * with the device that is present. Each test builds a fresh TestProgram over a temporary folder.
 * It saves a profile, loads preferences and initialises the project store, and the tests then
 * start the audio services themselves. The play position is read by polling AudioLocation, not
 * through a callback.
 */
package com.obletor.app.audio.juce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.AudioRunner;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.audio.services.AudioServices;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JuceAudioDriverTest {

    @TempDir
    Path dataDir;

    private TestProgram program;
    private PreferencesStore preferences;

    @BeforeEach
    void createProgram() {
        program = new TestProgram(dataDir);
        program.get(ProfileStore.class).saveUserProfile(new UserProfile());
        preferences = program.get(PreferencesStore.class);
        preferences.load();
        program.get(ProjectStore.class).initialize();
    }

    @AfterEach
    void stopAudio() {
        // Both tests initialise the audio services, so they are always shut down here, before the
        // program itself closes.
        program.get(AudioServices.class).shutdown();
        program.close();
    }

    @Test
    void startedAudioAdvancesThePlayPositionWhilePlaying() throws Exception {
        assertTrue(program.get(AudioDriver.class) instanceof JuceAudioDriver);
        program.get(AudioServices.class).initialize();
        program.get(ProjectLoader.class).createEmptyProject();

        program.get(RunState.class).play();

        AudioLocation audioLocation = program.get(AudioLocation.class);
        // The first wait needs any position above 0 and the second needs one above that. For
        // example, a first reading of 512 makes the second wait poll for up to about two seconds
        // for something above 512.
        int first = awaitPosition(audioLocation, 0);
        int later = awaitPosition(audioLocation, first);
        assertTrue(later > first, "position " + later + " after " + first);
    }

    @Test
    void savedDevicesThatAreGoneAreReplacedByThePresentDevice() throws Exception {
        // A device name the driver will not find among its devices.
        preferences.setPlaybackDevice("Unplugged Device");
        preferences.setRecordingDevice("Unplugged Device");

        program.get(AudioServices.class).initialize();

        assertEquals("Stand-in Audio Device", preferences.getPlaybackDevice());
        assertEquals("Stand-in Audio Device", preferences.getRecordingDevice());
        // A task queued through the AudioRunner counts the latch down. Seeing it within five
        // seconds shows audio work still runs after the devices were swapped.
        CountDownLatch ranOnAudioThread = new CountDownLatch(1);
        program.get(AudioRunner.class).runLater(ranOnAudioThread::countDown);
        assertTrue(ranOnAudioThread.await(5, TimeUnit.SECONDS));
    }

    /**
     * Polls up to 100 times, 20 ms apart, for the current part's position to exceed after, and
     * skips readings with no current part. On timeout it returns after unchanged, so the caller's
     * comparison fails rather than this method throwing.
     */
    private static int awaitPosition(AudioLocation audioLocation, int after) throws InterruptedException {
        for (int wait = 0; wait < 100; wait++) {
            Optional<PartLocation> current = audioLocation.getPlayLocations().getCurrentPart();
            if (current.isPresent() && current.get().getPosition() > after) {
                return current.get().getPosition();
            }
            Thread.sleep(20);
        }
        return after;
    }
}
