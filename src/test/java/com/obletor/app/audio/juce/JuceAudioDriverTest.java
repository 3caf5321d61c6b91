package com.obletor.app.audio.juce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.AudioRunner;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.audio.services.AudioServices;
import com.obletor.app.inject.AppGuiceModule;
import com.obletor.app.main.ApplicationServicesModule;
import com.obletor.app.main.OsSpecificServiceModule;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.core.inject.CommonGuiceModule;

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

    private String userDir;
    private Injector injector;
    private PreferencesStore preferences;

    @BeforeEach
    void createProgram() {
        // The program keeps its data under user.dir on Linux and under the user home elsewhere.
        userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dataDir.toString());
        System.setProperty("com.audiozirrus.override.user.home", dataDir.toString());

        injector = Guice.createInjector(new OsSpecificServiceModule(), new AppGuiceModule(),
                new CommonGuiceModule(), new ApplicationServicesModule(null));
        injector.getInstance(ProfileStore.class).saveUserProfile(new UserProfile());
        preferences = injector.getInstance(PreferencesStore.class);
        preferences.load();
        injector.getInstance(ProjectStore.class).initialize();
    }

    @AfterEach
    void stopAudio() {
        injector.getInstance(AudioServices.class).shutdown();
        System.setProperty("user.dir", userDir);
        System.clearProperty("com.audiozirrus.override.user.home");
    }

    @Test
    void startedAudioAdvancesThePlayPositionWhilePlaying() throws Exception {
        assertTrue(injector.getInstance(AudioDriver.class) instanceof JuceAudioDriver);
        injector.getInstance(AudioServices.class).initialize();
        injector.getInstance(ProjectLoader.class).createEmptyProject();

        injector.getInstance(RunState.class).play();

        AudioLocation audioLocation = injector.getInstance(AudioLocation.class);
        int first = awaitPosition(audioLocation, 0);
        int later = awaitPosition(audioLocation, first);
        assertTrue(later > first, "position " + later + " after " + first);
    }

    @Test
    void savedDevicesThatAreGoneAreReplacedByThePresentDevice() throws Exception {
        preferences.setPlaybackDevice("Unplugged Device");
        preferences.setRecordingDevice("Unplugged Device");

        injector.getInstance(AudioServices.class).initialize();

        assertEquals("Stand-in Audio Device", preferences.getPlaybackDevice());
        assertEquals("Stand-in Audio Device", preferences.getRecordingDevice());
        CountDownLatch ranOnAudioThread = new CountDownLatch(1);
        injector.getInstance(AudioRunner.class).runLater(ranOnAudioThread::countDown);
        assertTrue(ranOnAudioThread.await(5, TimeUnit.SECONDS));
    }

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
