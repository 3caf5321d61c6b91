/*
 * Saves and syncs projects in the background once they have changed since their last save or sync.
 * initialize schedules saveUpdatedProjects on a dedicated runner; it reads the update times held
 * by ProjectUpdateEvents and queues a save check and a sync check per project through
 * javaFxRunner.runLater. initialize also registers a listener that pushes every project update to
 * peers. A save needs more than AUTO_SAVE_TIMEOUT ms since the last save, and a server sync needs
 * more than AUTO_SYNC_TIMEOUT ms since the last sync. Projects with nothing new to sync get an
 * outbound member sync instead, throttled by one timestamp shared by all projects. initialize must
 * run before shutdown, which cancels the polling task.
 */
package com.obletor.app.storage.project;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.main.ShutdownService;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.sync.SyncService;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;
import com.obletor.core.util.SystemTime;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicLong;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class ProjectAutoSave {

    private static final long AUTO_SAVE_POLLING_PERIOD = 1_000L;
    private static final long AUTO_SAVE_TIMEOUT = 3_000L;
    private static final long AUTO_SYNC_TIMEOUT = 10_000L;
    private static final long CHECK_SYNC_TIMEOUT = 30_000L;
    private static final String RUNNER_NAME = "Obletor Project Auto-Save Runner";

    /**
     * Shared by every project, so a peer check for one project holds off peer checks for all
     * others for CHECK_SYNC_TIMEOUT ms. Starting at zero lets the first check run at once.
     */
    private final AtomicLong peerCheckSyncTime = new AtomicLong(0L);
    private final ProjectStore projectStore;
    private final SyncService syncService;
    private final ProjectUpdateEvents projectUpdateEvents;
    private final SystemTime systemTime;
    private final JavaFxRunner javaFxRunner;
    private final ScheduleRunner scheduleRunner;
    private ScheduledFuture<?> autoSavePolling;

    @Inject
    public ProjectAutoSave(ScheduleRunnerInjectory scheduleRunnerInjectory,
                           ProjectStore projectStore,
                           SyncService syncService,
                           ProjectUpdateEvents projectUpdateEvents,
                           SystemTime systemTime,
                           JavaFxRunner javaFxRunner,
                           ShutdownService shutdownService) {
        this.projectStore = projectStore;
        this.syncService = syncService;
        this.projectUpdateEvents = projectUpdateEvents;
        this.systemTime = systemTime;
        this.javaFxRunner = javaFxRunner;
        // The runner's graceful and forced shutdown are registered with ShutdownService, so its
        // thread is stopped when the application shuts down, separately from this class's own
        // shutdown method.
        scheduleRunner = scheduleRunnerInjectory.createScheduleRunner(RUNNER_NAME);
        shutdownService.registerShutdownCallback(RUNNER_NAME,
                scheduleRunner::shutdown,
                scheduleRunner::shutdownNow);
    }

    public void initialize() {
        // The returned future is kept because shutdown cancels it. shutdown therefore relies on
        // initialize having set it.
        autoSavePolling = scheduleRunner.runScheduledTask(this::saveUpdatedProjects, AUTO_SAVE_POLLING_PERIOD);
        projectUpdateEvents.addProjectUpdateListener(this::syncOnlinePeers);
    }

    public void shutdown() {
        // Passing false lets a polling pass that is already running finish instead of interrupting
        // it.
        autoSavePolling.cancel(false);
    }

    /**
     * Using the current time as the update time makes "updated after last save or sync" almost
     * always true, so only the timeouts decide. Example: last saved at 10,000 and now is 12,000;
     * the gap of 2,000 is not over 3,000, so no save happens yet.
     */
    public void syncAndSaveIfRequired(String projectId) {
        long now = systemTime.currentTimeMillis();
        syncAndSaveIfRequired(projectId, now);
    }

    private void syncOnlinePeers(String projectId) {
        javaFxRunner.runLater(() -> syncService.syncProjectMembersOutbound(projectId));
    }

    /**
     * Cache maintenance runs on the polling thread right after the checks are queued, not after
     * the queued checks have run.
     */
    private void saveUpdatedProjects() {
        projectUpdateEvents.getLastUpdateTimes().forEach(this::saveIfRequired);
        projectUpdateEvents.getLastOwnerUpdateTimes().forEach(this::syncIfRequired);
        projectStore.maintainCache();
    }

    /**
     * synchronized so concurrent manual requests queue their save and sync checks as a pair.
     */
    private synchronized void syncAndSaveIfRequired(String projectId, long lastUpdatedTime) {
        saveIfRequired(projectId, lastUpdatedTime);
        syncIfRequired(projectId, lastUpdatedTime);
    }

    /**
     * The check is deferred, so the saved and synced times it compares against are read when it
     * runs, not when it is queued.
     */
    private void syncIfRequired(String projectId, long lastUpdatedTime) {
        javaFxRunner.runLater(() -> autoSyncIfRequired(projectId, lastUpdatedTime));
    }

    private void saveIfRequired(String projectId, long lastUpdatedTime) {
        javaFxRunner.runLater(() -> autoSaveIfRequired(projectId, lastUpdatedTime));
    }

    /**
     * Saves only when an update is newer than the last save and more than AUTO_SAVE_TIMEOUT ms
     * have passed since that save. Example: saved at 5,000, updated at 6,000, now 8,500; 8,500 -
     * 5,000 = 3,500 > 3,000, so it saves. A failure is logged and not rethrown.
     */
    private void autoSaveIfRequired(String projectId, long lastUpdatedTime) {
        long lastSavedTime = projectUpdateEvents.getLastSavedTime(projectId);
        if (lastUpdatedTime > lastSavedTime) {
            long now = systemTime.currentTimeMillis();
            if (now - lastSavedTime > AUTO_SAVE_TIMEOUT) {
                try {
                    log.info("Auto-saving project {}", projectId);
                    projectStore.storeProjectFromCache(projectId);
                } catch (Exception e) {
                    log.error(String.format("Failed to auto-save project %s", projectId), e);
                }
            }
        }
    }

    /**
     * Example: synced at 0, updated at 2,000, now 9,000. The update is newer, but 9,000 is not
     * over 10,000, so nothing happens until a later poll. If there is no newer update, the peer
     * branch runs instead.
     */
    private void autoSyncIfRequired(String projectId, long lastUpdatedTime) {
        long lastSyncedTime = projectUpdateEvents.getLastSyncedTime(projectId);
        long now = systemTime.currentTimeMillis();
        long timeSinceLastSync = now - lastSyncedTime;
        if (lastUpdatedTime > lastSyncedTime) {
            if (timeSinceLastSync > AUTO_SYNC_TIMEOUT) {
                try {
                    log.info("Auto-sync project {}", projectId);
                    syncService.syncProjectWithServer(projectId);
                } catch (Exception e) {
                    log.error(String.format("Failed to auto-sync projectId=%s with server", projectId), e);
                }
            }
        } else {
            // Reached only when nothing is newer than the last server sync. The shared timestamp
            // limits these outbound member syncs to one per CHECK_SYNC_TIMEOUT ms across all
            // projects.
            if (now - peerCheckSyncTime.get() > CHECK_SYNC_TIMEOUT) {
                syncService.syncProjectMembersOutbound(projectId);
                peerCheckSyncTime.set(now);
            }
        }
    }
}
