/*
 * Wraps one TaskScheduler from the factory and schedules runnables on it, with all times in
 * milliseconds.
 */
package com.obletor.core.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduleRunner {

    private final TaskScheduler taskScheduler;

    public ScheduleRunner(String name, TaskSchedulerFactory schedulerFactory) {
        // Uses a pool size of 3.
        taskScheduler = schedulerFactory.createTaskScheduler(name, 3, true);
    }

    public ScheduleRunner(String name, int poolsize, TaskSchedulerFactory schedulerFactory) {
        taskScheduler = schedulerFactory.createTaskScheduler(name, poolsize, true);
    }

    public ScheduledFuture<?> runScheduledTask(Runnable runnable, long period) {

        // Starts with no initial delay and passes the period to scheduleWithFixedDelay in
        // milliseconds.
        return taskScheduler.scheduleWithFixedDelay(runnable, 0L, period, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture<?> runScheduledTask(Runnable runnable, long initialDelay, long period) {

        return taskScheduler.scheduleWithFixedDelay(runnable, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture<?> runOneShotTask(Runnable runnable, long delay) {

        return taskScheduler.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture<?> runOneShotTask(Runnable runnable) {

        // A zero delay schedules the task to run as soon as the scheduler can.
        return runOneShotTask(runnable, 0L);
    }

    public CompletableFuture<Void> runAsync(Runnable runnable) {

        return taskScheduler.runAsync(runnable);
    }

    public boolean isInterrupted() {
        // Checks the calling thread's interrupt flag, without clearing it, and not the scheduler's
        // threads.
        return Thread.currentThread().isInterrupted();
    }

    public void shutdown() {
        // Delegates to the scheduler; shutdownNow below does the same through the scheduler's
        // immediate variant.
        taskScheduler.shutdown();

    }
    public void shutdownNow() {
        taskScheduler.shutdownNow();
    }
}
