package com.obletor.app.main;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.inject.AppGuiceModule;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.core.inject.CommonGuiceModule;

import java.nio.file.Path;

/**
 * The program's own injector, built from the modules ApplicationLauncher joins (less the splash screen's),
 * with the program's data kept in a folder of the test's.
 */
public final class TestProgram implements AutoCloseable {

    /**
     * Field initialisers run before the constructor body, so this holds the runner's own user.dir,
     * taken before the constructor points it at the test's folder.
     */
    private final String userDir = System.getProperty("user.dir");
    private final Injector injector;

    /**
     * Both properties are set before the injector is created, so the program's storage resolves
     * its paths inside dataDir.
     */
    public TestProgram(Path dataDir) {
        // The program keeps its data under user.dir on Linux and under the user home elsewhere.
        System.setProperty("user.dir", dataDir.toString());
        System.setProperty("com.audiozirrus.override.user.home", dataDir.toString());
        injector = Guice.createInjector(new OsSpecificServiceModule(), new AppGuiceModule(),
                new CommonGuiceModule(), new ApplicationServicesModule(null));
    }

    /** Saves a musician's profile and starts the preferences, the project store and the click's outputs. */
    public TestProgram startProjects() {
        get(ProfileStore.class).saveUserProfile(new UserProfile("user-1"));
        get(PreferencesStore.class).load();
        get(ProjectStore.class).initialize();
        get(ClickTonePlayer.class).setupDefaultOutputChannels();
        return this;
    }

    public <T> T get(Class<T> type) {
        return injector.getInstance(type);
    }

    @Override
    public void close() {
        // Puts back the runner's user.dir and drops the home override, so a later program in the
        // same JVM does not write into this test's folder.
        System.setProperty("user.dir", userDir);
        System.clearProperty("com.audiozirrus.override.user.home");
    }
}
