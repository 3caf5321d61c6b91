/*
 * Wraps a caller-supplied ScheduledThreadPoolExecutor, and every method delegates to it. Only
 * scheduleWithFixedDelay adds behaviour, by guarding each run.
 */
package com.obletor.core.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one-shot, repeating and asynchronous tasks on a scheduled thread pool.
 */
public class TaskScheduler {

    private static final Logger LOG = LoggerFactory.getLogger(TaskScheduler.class);

    private final ScheduledThreadPoolExecutor executor;

    public TaskScheduler(ScheduledThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
        return executor.schedule(runnable, delay, unit);
    }

    /**
     * A run that fails is logged and the task keeps its schedule.
     */
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
        return executor.scheduleWithFixedDelay(() -> {
            // Without this catch, one thrown exception would make the executor suppress every
            // later run of the task.
            try {
                runnable.run();
            } catch (RuntimeException e) {
                LOG.error("Scheduled task failed; it runs again at its next time.", e);
            }
        }, initialDelay, delay, unit);
    }

    public CompletableFuture<Void> runAsync(Runnable runnable) {
        // Runs on this pool rather than the common pool; an exception completes the returned
        // future exceptionally instead of being logged.
        return CompletableFuture.runAsync(runnable, executor);
    }

    public void shutdown() {
        // Stops new submissions and lets running tasks finish. Under the executor's default
        // policies, delayed one-shot tasks still run but periodic ones stop.
        executor.shutdown();
    }

    public void shutdownNow() {
        // Interrupts running tasks; the returned list of tasks that never started is discarded.
        executor.shutdownNow();
    }
}
