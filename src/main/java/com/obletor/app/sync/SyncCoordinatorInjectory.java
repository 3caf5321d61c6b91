/*
 * A singleton factory that holds the schedule-runner factory and system clock and passes both into
 * each new SyncCoordinator, so callers supply only an id and name.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.util.ScheduleRunnerInjectory;
import com.obletor.core.util.SystemTime;

/**
 * Injection class for the creation of SyncCoordinator objects, required so that the
 * ScheduleRunner is properly injected.
 */
@Singleton
public class SyncCoordinatorInjectory {
    private final ScheduleRunnerInjectory scheduleRunnerInjectory;
    private final SystemTime systemTime;

    @Inject
    public SyncCoordinatorInjectory(ScheduleRunnerInjectory scheduleRunnerInjectory,
                                    SystemTime systemTime) {
        this.scheduleRunnerInjectory = scheduleRunnerInjectory;
        this.systemTime = systemTime;
    }

    /**
     * Each call builds a separate coordinator with its own single-threaded runner, sync state and
     * queue.
     */
    public SyncCoordinator createSyncCoordinator(String id, String name) {
        return new SyncCoordinator(id, name, scheduleRunnerInjectory, systemTime);
    }
}
