package com.obletor.app.model.history;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.util.SystemTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Tracks per project the last owner and remote update times, the last saved time and version, and the last sync
 * time.
 */
@Singleton
public class ProjectUpdateEvents {
    /**
     * Reported for a project with no recorded save; UNSAVED_TIME of 0 likewise means no saved
     * time.
     */
    private static final Integer UNSAVED_VERSION = -1;
    private static final long UNSAVED_TIME = 0;
    private final SystemTime systemTime;
    private final Map<String, Long> ownerLastUpdatedTimes = new ConcurrentHashMap<>();
    private final Map<String, Long> remoteLastUpdatedTimes = new ConcurrentHashMap<>();
    private final Map<String, Long> lastSaveTime = new ConcurrentHashMap<>();
    private final Map<String, Integer> lastSaveVersion = new ConcurrentHashMap<>();
    private final Map<String, Long> lastAutoSyncTimes = new ConcurrentHashMap<>();

    private final List<Consumer<String>> projectUpdateListeners = new CopyOnWriteArrayList<>();

    @Inject
    public ProjectUpdateEvents(SystemTime systemTime) {
        this.systemTime = systemTime;
    }

    public Map<String, Long> getLastOwnerUpdateTimes() {
        // Returns the live map, not a copy, so writes through it change the tracked times.
        return ownerLastUpdatedTimes;
    }

    public Map<String, Long> getLastRemoteUpdateTimes() {
        return remoteLastUpdatedTimes;
    }

    /**
     * Merges owner and remote update times, keeping the later time per project.
     */
    public Map<String, Long> getLastUpdateTimes() {
        // Starts from a copy so the owner map is left unchanged; ties keep the owner value. For
        // example, owner 100 and remote 250 give 250.
        Map<String, Long> mergedUpdateTimes = new HashMap<>(ownerLastUpdatedTimes);
        remoteLastUpdatedTimes.forEach((projectId, updatedTime) ->
                mergedUpdateTimes.merge(projectId, updatedTime, (v1, v2) -> v1 > v2 ? v1 : v2));
        return mergedUpdateTimes;
    }

    /**
     * Signal that a component of a project was modified.
     */
    public void projectOwnerComponentUpdated(String projectId) {
        ownerLastUpdatedTimes.put(projectId, systemTime.currentTimeMillis());
        // Listeners run synchronously on the caller's thread, after the time is stored.
        projectUpdateListeners.forEach(l -> l.accept(projectId));
    }

    /**
     * Signal that a remote component of a project was modified.
     */
    public void projectRemoteComponentUpdated(String projectId) {
        // Unlike owner updates, this notifies no listeners.
        remoteLastUpdatedTimes.put(projectId, systemTime.currentTimeMillis());
    }

    public void projectSaved(String projectId, long timestamp, int version) {
        // Time and version are two separate puts, so a concurrent reader can see one updated
        // before the other.
        lastSaveTime.put(projectId, timestamp);
        lastSaveVersion.put(projectId, version);
    }

    public long getLastSavedTime(String projectId) {
        return lastSaveTime.getOrDefault(projectId, UNSAVED_TIME);
    }

    /**
     * @return The last project version saved, or -1 if the project has not been saved.
     */
    public int getLastSavedVersion(String projectId) {
        return lastSaveVersion.getOrDefault(projectId, UNSAVED_VERSION);
    }

    public void projectSynced(String projectId) {
        lastAutoSyncTimes.put(projectId, systemTime.currentTimeMillis());
    }

    public long getLastSyncedTime(String projectId) {
        // Returns 0 when the project was never synced.
        return lastAutoSyncTimes.getOrDefault(projectId, 0L);
    }

    public void addProjectUpdateListener(Consumer<String> projectUpdateListener) {
        this.projectUpdateListeners.add(projectUpdateListener);
    }

    /**
     * Removes the tracked times and version of the project.
     */
    public void clearProject(String projectId) {
        // Listeners are kept and only this project's values are dropped, so the getters return
        // their unsaved defaults again.
        ownerLastUpdatedTimes.remove(projectId);
        remoteLastUpdatedTimes.remove(projectId);
        lastSaveTime.remove(projectId);
        lastSaveVersion.remove(projectId);
        lastAutoSyncTimes.remove(projectId);
    }
}
