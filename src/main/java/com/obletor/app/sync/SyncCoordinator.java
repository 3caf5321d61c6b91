package com.obletor.app.sync;

import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;
import com.obletor.core.util.SystemTime;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

/**
 * Class to coordinate sync requests made to remote entities, such as the server or
 * peers. When a sync request is active, we A) do not want other sync requests running
 * and B) we want to prevent a stalled request.  This class coordinates these tasks by
 * creating a single use identifier for each request and checking for sync activity
 * within a timeout.  If a sync request is running, a new request will be queued.
 */
@Slf4j
public class SyncCoordinator {
    /**
     * Sentinel for currentSyncId. generateSyncId never returns it, because ids start at 1 and wrap
     * back to 1.
     */
    private static final long NO_SYNC_IN_PROGRESS = -1L;
    /**
     * A sync that reports no activity for 30 s counts as stalled, and a new request can then run
     * in its place.
     */
    private static final long ACTIVITY_TIMEOUT_MILLIS = 30000L;

    private final AtomicLong lastActivityTime = new AtomicLong(0L);
    /**
     * Starts at 1, so the first sync id is 1.
     */
    private final AtomicLong syncCount = new AtomicLong(1L);
    private final AtomicLong currentSyncId = new AtomicLong(NO_SYNC_IN_PROGRESS);
    /**
     * Holds at most one waiting request. A newer request replaces one that is still queued.
     */
    private final AtomicReference<Consumer<Long>> queuedSyncRequest = new AtomicReference<>();

    private final String coordinatorId;
    private final String name;
    private final ScheduleRunner singleThreadedRunner;
    private final SystemTime systemTime;

    public SyncCoordinator(String id, String name,
                           ScheduleRunnerInjectory scheduleRunnerInjectory,
                           SystemTime systemTime) {
        this.coordinatorId = id;
        // The runner has one thread, so accepted requests execute one after another.
        this.singleThreadedRunner = scheduleRunnerInjectory.createScheduleRunner(name, 1);
        this.systemTime = systemTime;
        this.name = name;
    }

    /**
     * Check if the sync coordinator has a current sync task running.
     */
    public boolean isActive() {
        return currentSyncId.get() != NO_SYNC_IN_PROGRESS && hasNotTimedOut();
    }

    /**
     * Check if the sync coordinator has an active sync task with the indicated
     * syncId running.
     */
    public boolean isActive(long syncId) {
        return currentSyncId.get() == syncId && hasNotTimedOut();
    }

    /**
     * Attempt to run a sync request.  If the coordinator is already active
     * performing another sync (or a previous sync has not cleared), the request
     * will be queued.
     */
    public synchronized void runSyncRequest(Consumer<Long> syncRequest) {

        // A timed-out sync counts as inactive, so the new request runs at once with a new id. A
        // later completeSync for the stalled id no longer matches and is ignored.
        if (isActive()) {
            log.info("{} request already running with syncId={} coordinatorId={}. Request queued.",
                    name, currentSyncId.get(), coordinatorId);

            queuedSyncRequest.set(syncRequest);
        }
        else {
            runRequest(syncRequest);
        }
    }

    /**
     * Complete a sync request with the indicated syncId.  If a queued
     * request is present, that will be run.
     */
    public synchronized void completeSync(long syncId) {
        // compareAndSet lets only the current sync id clear the state. A late completion from a
        // replaced sync changes nothing and does not start the queued request.
        if (currentSyncId.compareAndSet(syncId, NO_SYNC_IN_PROGRESS)) {

            Consumer<Long> syncRequest = queuedSyncRequest.getAndSet(null);
            if (syncRequest != null) {
                log.info("{} request syncId={} coordinatorId={} completed.  Running queued " +
                                "request now.",
                        name, syncId, coordinatorId);

                runRequest(syncRequest);
            }
        }
    }

    /**
     * Signal to the sync coordinator that syncId has activity and to keep syncing.
     */
    public void activityDetected(long syncId) {
        // Activity for a stale syncId is ignored, so it cannot extend the current sync.
        if (currentSyncId.get() == syncId) {
            lastActivityTime.set(systemTime.currentTimeMillis());
        }
    }

    private void runRequest(Consumer<Long> syncRequest) {
        long syncId = generateSyncId();
        // The time is set before the id, so a reader that sees the new id also sees a fresh
        // activity time and does not treat it as timed out.
        lastActivityTime.set(systemTime.currentTimeMillis());
        currentSyncId.set(syncId);
        singleThreadedRunner.runOneShotTask(() -> {
            try {
                syncRequest.accept(syncId);
            } catch (Throwable t) {
                String message = String.format("Project sync request failed for syncId=%d",
                        syncId);

                log.error(message, t);

                // The id is cleared so the next runSyncRequest runs immediately. The queued
                // request is not started here.
                currentSyncId.set(NO_SYNC_IN_PROGRESS);
            }
        });
    }

    private boolean hasNotTimedOut() {
        boolean isActive =
                (systemTime.currentTimeMillis() - lastActivityTime.get()) < ACTIVITY_TIMEOUT_MILLIS;

        if (!isActive) {
            log.info("Request no longer active for syncId={} coordinatorId={}", currentSyncId.get(),
                    coordinatorId);
        }
        return isActive;
    }

    private long generateSyncId() {
        // Wraps to 1 at Long.MAX_VALUE so ids stay positive and never equal NO_SYNC_IN_PROGRESS.
        return syncCount.getAndUpdate(value -> {
            if (value < Long.MAX_VALUE) {
                return value + 1L;
            }
            else {
                return 1L;
            }
        });
    }
}
