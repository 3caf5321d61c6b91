/*
 * Holds the app's storage services and runs their startup and shutdown in a fixed order.
 * initialize loads preferences and musicians, initializes and indexes the project store, and then
 * starts autosave and message storage. Only after all of that does it set a flag, and shutdown
 * checks this flag. If any step of initialize throws, the flag stays false and a later shutdown
 * does nothing.
 */
package com.obletor.app.storage.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.musician.MusicianStore;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectAutoSave;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.sync.ProjectMessageStorage;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Contains references to all different app storage services.
 */
@Singleton
public class StorageServices {
    private final PreferencesStore preferencesStore;

    private final MusicianStore musicianStore;

    private final ProjectStore projectStore;

    private final ProjectLoader projectLoader;

    private final ProjectAutoSave projectAutoSave;

    private final ProjectMessageStorage projectMessageStorage;

    /**
     * Set only in the last step of initialize, so it is true only if every earlier step returned
     * without throwing.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    @Inject
    public StorageServices(
            PreferencesStore preferencesStore,
            MusicianStore musicianStore,
            ProjectStore projectStore,
            ProjectLoader projectLoader,
            ProjectAutoSave projectAutoSave,
            ProjectMessageStorage projectMessageStorage
    ) {
        // @formatter:off
        this.preferencesStore = preferencesStore;
        this.musicianStore = musicianStore;
        this.projectStore = projectStore;
        this.projectLoader = projectLoader;
        this.projectAutoSave = projectAutoSave;
        this.projectMessageStorage = projectMessageStorage;
        // @formatter:on
    }

    /**
     * Initializes storage services and loads necessary
     * resources at start-up for launching the app.
     */
    public void initialize() {
        preferencesStore.load();
        musicianStore.load();
        projectStore.initialize();
        projectStore.indexProjectDirectory();
        projectAutoSave.initialize();
        projectMessageStorage.initialize();
        initialized.set(true);
    }

    /**
     * Shuts down storage services and persists their contents,
     * if they were initialized.
     */
    public void shutdown() {
        // When initialize never completed, nothing is shut down or saved.
        if (initialized.get()) {
            // Autosave is shut down first, before the current project is stored explicitly.
            projectAutoSave.shutdown();
            projectLoader.storeCurrentProject();
            preferencesStore.save();
            musicianStore.save();
            // The project store shuts down last, after the current project, preferences and
            // musicians have been saved.
            projectStore.shutdown();
        }
    }
}
