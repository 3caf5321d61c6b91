/*
 * Loads and saves one Preferences object as preferences.json through the StorageService base, and
 * fronts its fields with getters that fill in defaults. The default directory is the user home
 * plus Obletor, or plus Obletor/profiles/<profile> when a profile name is set. load creates that
 * directory and uses it for unset projects and exports directories. Until load replaces the
 * in-memory object, every accessor and save work on a fresh Preferences.
 */
package com.obletor.app.preferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.CountOffMode;
import com.obletor.app.storage.StorageException;
import com.obletor.app.storage.common.FileService;
import com.obletor.app.storage.common.StorageService;
import com.obletor.app.ui.controller.tracks.TrackTypeProperties;
import com.obletor.app.util.AppSystemProperties;

import java.io.IOException;
import java.nio.file.Paths;

import lombok.extern.slf4j.Slf4j;

/**
 * Stores user preferences.
 */
@Singleton
@Slf4j
public class PreferencesStore extends StorageService {

    private static final String DEFAULT_SUBDIR = "Obletor";
    private static final String PROFILES = "profiles";
    /**
     * Fixed at construction from the profile name and the user home.
     */
    private final String defaultDirectory;
    private final FileService fileService;
    /**
     * load replaces this instance when the file exists, so objects fetched earlier, such as from
     * getLayoutPreferences, belong to the old one.
     */
    private Preferences preferences = new Preferences();

    @Inject
    public PreferencesStore(final FileService fileService,
                            final AppSystemProperties systemProperties) {
        super("preferences.json", fileService);
        this.fileService = fileService;
        String profileName = systemProperties.getProfileName();
        // Without a profile the directory is home/Obletor; with profile "test" and home /home/u it
        // is /home/u/Obletor/profiles/test.
        if (profileName == null) {
            defaultDirectory = Paths.get(systemProperties.getUserHome(), DEFAULT_SUBDIR).toString();
        } else {
            defaultDirectory = Paths.get(systemProperties.getUserHome(), DEFAULT_SUBDIR, PROFILES, profileName).toString();
        }
    }

    public void save() {
        // Serializes the whole object, including layout, track-type and latency maps.
        String json = gson.toJson(preferences);
        saveJson(json);
    }

    public Preferences load() {
        // With no saved file, the current in-memory preferences are kept and get defaults below.
        if (exists()) {
            String json = loadJson();
            preferences = gson.fromJson(json, Preferences.class);
        }
        try {
            // The default directory is created even when other directories were chosen; a failure
            // is logged and rethrown as StorageException before any defaults are applied.
            fileService.createDirectories(Paths.get(defaultDirectory));
        } catch (IOException e) {
            String message = String.format("Failed to create projects directory '%s'", defaultDirectory);
            log.error(message, e);
            throw new StorageException(message, e);
        }
        // Only unset values get the default, and it is written into preferences so the next save
        // keeps it.
        if (preferences.getProjectsDirectory() == null) {
            preferences.setProjectsDirectory(defaultDirectory);
        }
        if (preferences.getExportsDirectory() == null) {
            preferences.setExportsDirectory(defaultDirectory);
        }
        return preferences;
    }

    public TrackTypeProperties getTrackTypeDefaults(String type) {
        return preferences.getTrackTypeDefaults(type);
    }

    public void setProjectsDirectory(String dir) {
        preferences.setProjectsDirectory(dir);
    }

    public String getProjectsDirectory() {
        // Falls back to the default without storing it, unlike load.
        String directory = preferences.getProjectsDirectory();
        if (directory != null) {
            return directory;
        }
        return defaultDirectory;
    }

    public void setExportsDirectory(String directory) {
        preferences.setExportsDirectory(directory);
    }

    public String getExportsDirectory() {
        String directory = preferences.getExportsDirectory();
        if (directory != null) {
            return directory;
        }
        return defaultDirectory;
    }

    public void setCountOffMode(CountOffMode countOffMode) {
        preferences.setCountOffMode(countOffMode);
    }

    public CountOffMode getCountOffMode() {
        CountOffMode countOffMode = preferences.getCountOffMode();
        // A missing mode becomes ON_START and is stored, so the next save persists it.
        if (countOffMode == null) {
            countOffMode = CountOffMode.ON_START;
            preferences.setCountOffMode(countOffMode);
        }
        return countOffMode;
    }

    public void setCountOffMeasures(int countOffMeasures) {
        preferences.setCountOffMeasures(countOffMeasures);
    }

    public int getCountOffMeasures() {
        int countOffMeasures = preferences.getCountOffMeasures();
        // Zero counts as unset and becomes 1, so a stored 0 reads back as 1; negative values pass
        // through.
        if (countOffMeasures == 0) {
            countOffMeasures = 1;
            preferences.setCountOffMeasures(countOffMeasures);
        }
        return preferences.getCountOffMeasures();
    }

    public void setLastOpenedProjectId(String projectId) {
        preferences.setLastOpenedProject(projectId);
    }

    public String getLastOpenedProjectId() {
        return preferences.getLastOpenedProjectId();
    }

    protected String toJson() {
        // Gives the same JSON text that save writes.
        return gson.toJson(preferences);
    }

    public LayoutPreferences getLayoutPreferences() {
        // Returns the live object, so changes to it are written by the next save.
        return preferences.getLayoutPreferences();
    }

    public void setPrimaryDriverApi(String driverName) {
        preferences.setPrimaryDriverApi(driverName);
    }

    public String getPrimaryDriverApi() {
        return preferences.getPrimaryDriverApi();
    }

    public void setPlaybackDevice(String deviceName) {
        preferences.setPlaybackDevice(deviceName);
    }

    public String getPlaybackDevice() {
        return preferences.getPlaybackDevice();
    }

    public void setRecordingDevice(String deviceName) {
        preferences.setRecordingDevice(deviceName);
    }

    public String getRecordingDevice() {
        return preferences.getRecordingDevice();
    }

    public void setChatAudioInputDevice(String deviceName) {
        preferences.setChatAudioInputDevice(deviceName);
    }

    public String getChatAudioInputDevice() {
        return preferences.getChatAudioInputDevice();
    }

    public void setChatAudioOutputDevice(String deviceName) {
        preferences.setChatAudioOutputDevice(deviceName);
    }

    public String getChatAudioOutputDevice() {
        return preferences.getChatAudioOutputDevice();
    }

    public void setChatVideoDevice(String deviceName) {
        preferences.setChatVideoDevice(deviceName);
    }

    public String getChatVideoDevice() {
        return preferences.getChatVideoDevice();
    }

    public void setDriverApiLatencyOffset(String driverApiName, String inputDevice, String outputDevice, Integer latencyOffset) {
        preferences.setDriverApiLatencyOffset(driverApiName, inputDevice, outputDevice, latencyOffset);
    }

    public Integer getDriverApiLatencyOffset(String driverApiName, String inputDevice, String outputDevice) {
        // Returns null when no offset was stored for this driver and device combination.
        return preferences.getDriverApiLatencyOffset(driverApiName, inputDevice, outputDevice);
    }

    public Integer getMasterVolume() {
        Integer masterVolume = preferences.getMasterVolume();
        // The default of 100 is returned but not stored back, so save leaves the volume unset.
        if (masterVolume == null) {
            masterVolume = 100;
        }
        return masterVolume;
    }

    public void setMasterVolume(Integer masterVolume) {
        preferences.setMasterVolume(masterVolume);
    }

}
