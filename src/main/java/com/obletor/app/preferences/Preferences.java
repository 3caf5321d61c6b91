/*
 * Plain data object that PreferencesStore serializes to and from JSON; fields stay null or zero
 * until set, and the store supplies defaults for several of them. Two keyed maps are kept.
 * Track-type defaults are keyed by recording device, playback device and type, and latency offsets
 * by driver API, input device and output device. Both keys are joined with colons through
 * String.format, so an unset part appears as the text null.
 */
package com.obletor.app.preferences;

import com.obletor.app.audio.sequencer.CountOffMode;
import com.obletor.app.ui.controller.tracks.TrackTypeProperties;

import java.util.HashMap;
import java.util.Map;

public class Preferences {

    /**
     * Null until the first getTrackTypeDefaults call creates it.
     */
    private Map<String, TrackTypeProperties> rememberedByType;
    /**
     * Created with the object, so a constructed Preferences always has layout values to return.
     */
    private final LayoutPreferences layoutPreferences = new LayoutPreferences();
    private String projectsDirectory;
    private String exportsDirectory;
    private CountOffMode countOffMode;
    /**
     * 0 means unset; PreferencesStore reads it back as 1.
     */
    private int countOffMeasures;
    private String lastOpenedProjectId;

    private String primaryDriverApi;
    private String playbackDevice;
    private String recordingDevice;
    private String chatAudioInputDevice;
    private String chatVideoDevice;

    private String chatAudioOutputDevice;
    /**
     * A missing key returns null, which callers cannot tell apart from a stored null offset.
     */
    private final Map<String, Integer> audioLatencyOffsets = new HashMap<>();
    /**
     * Null means unset; PreferencesStore reports 100 in that case.
     */
    private Integer masterVolume;

    public TrackTypeProperties getTrackTypeDefaults(String type) {
        // Recording "Mic", playback "Out" and type "audio" give "Mic:Out:audio"; with no recording
        // device set it becomes "null:Out:audio", so a device change selects a different entry.
        String key = String.format("%s:%s:%s", recordingDevice, playbackDevice, type);
        if (rememberedByType == null) {
            rememberedByType = new HashMap<>();
        }
        TrackTypeProperties trackTypeProperties = rememberedByType.get(key);
        // Get-or-create: the new TrackTypeProperties is stored under the key, so later calls
        // return the same instance and edits to it are saved with the preferences.
        if (trackTypeProperties == null) {
            trackTypeProperties = new TrackTypeProperties(key);
            rememberedByType.put(key, trackTypeProperties);
        }
        return trackTypeProperties;
    }

    public void setProjectsDirectory(String directory) {
        this.projectsDirectory = directory;
    }

    public String getProjectsDirectory() {
        return projectsDirectory;
    }

    public void setExportsDirectory(String directory) {
        this.exportsDirectory = directory;
    }

    public String getExportsDirectory() {
        return exportsDirectory;
    }

    public void setCountOffMode(CountOffMode countOffMode) {
        this.countOffMode = countOffMode;
    }

    public CountOffMode getCountOffMode() {
        return countOffMode;
    }

    public void setCountOffMeasures(int countOffMeasures) {
        this.countOffMeasures = countOffMeasures;
    }

    public int getCountOffMeasures() {
        return countOffMeasures;
    }

    public void setLastOpenedProject(String projectId) {
        lastOpenedProjectId = projectId;
    }

    /**
     * Returns the id of the last opened project, or null if none.
     */
    public String getLastOpenedProjectId() {
        return lastOpenedProjectId;
    }

    public LayoutPreferences getLayoutPreferences() {
        return layoutPreferences;
    }

    public void setPlaybackDevice(String deviceName) {
        this.playbackDevice = deviceName;
    }

    public String getPlaybackDevice() {
        return playbackDevice;
    }

    public void setRecordingDevice(String deviceName) {
        this.recordingDevice = deviceName;
    }

    public String getRecordingDevice() {
        return recordingDevice;
    }

    public void setChatAudioInputDevice(String deviceName) {
        this.chatAudioInputDevice = deviceName;
    }

    public String getChatAudioInputDevice() {
        return chatAudioInputDevice;
    }

    public void setChatAudioOutputDevice(String deviceName) {
        this.chatAudioOutputDevice = deviceName;
    }

    public String getChatAudioOutputDevice() {
        return chatAudioOutputDevice;
    }

    public void setChatVideoDevice(String deviceName) {
        this.chatVideoDevice = deviceName;
    }

    public String getChatVideoDevice() {
        return chatVideoDevice;
    }

    public void setPrimaryDriverApi(String driverName) {
        this.primaryDriverApi = driverName;
    }

    public String getPrimaryDriverApi() {
        return primaryDriverApi;
    }

    public void setDriverApiLatencyOffset(String driverApiName, String inputDevice, String outputDevice, Integer latencyOffset) {
        String latencyKey = createLatencyKey(driverApiName, inputDevice, outputDevice);
        // Overwrites any earlier offset for the same driver and device combination.
        audioLatencyOffsets.put(latencyKey, latencyOffset);
    }

    public Integer getDriverApiLatencyOffset(String driverApiName, String inputDevice, String outputDevice) {
        String latencyKey = createLatencyKey(driverApiName, inputDevice, outputDevice);
        return audioLatencyOffsets.get(latencyKey);
    }

    private String createLatencyKey(String driverApiName, String inputDevice, String outputDevice) {
        // Driver "api", input "in" and output "out" give the key "api:in:out".
        return String.format("%s:%s:%s", driverApiName, inputDevice, outputDevice);
    }

    public Integer getMasterVolume() {
        return masterVolume;
    }

    public void setMasterVolume(Integer masterVolume) {
        this.masterVolume = masterVolume;
    }
}
