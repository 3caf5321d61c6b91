/*
 * Keeps a list of named shutdown callbacks and runs them in registration order when shutdownAll is
 * called. Each graceful callback is scheduled on a fresh task scheduler and waited on for up to
 * five seconds. If the callback throws, times out or the wait is interrupted, the error is logged
 * and the optional forced callback runs directly on the calling thread.
 */
package com.obletor.app.main;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.util.TaskScheduler;
import com.obletor.core.util.TaskSchedulerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

/**
 * Registered shutdown procedures are executed in a timed manner.
 */
@Singleton
@Slf4j
public class ShutdownService {
    private static final int SHUTDOWN_TIMEOUT = 5;

    private final TaskSchedulerFactory taskSchedulerFactory;
    private final List<ShutdownConfig> shutdownConfigs;

    @Inject
    public ShutdownService(TaskSchedulerFactory taskSchedulerFactory) {
        this.taskSchedulerFactory = taskSchedulerFactory;
        // Copy-on-write, so callbacks can be registered from any thread, and a shutdownAll loop
        // already in progress keeps iterating its snapshot without seeing them.
        this.shutdownConfigs = new CopyOnWriteArrayList<>();
    }

    public void registerShutdownCallback(final String name,
                                         final Runnable gracefulShutdown) {
        shutdownConfigs.add(new ShutdownConfig(name, gracefulShutdown));
    }

    public void registerShutdownCallback(final String name,
                                         final Runnable gracefulShutdown,
                                         final Runnable forcedShutdown) {
        shutdownConfigs.add(new ShutdownConfig(name, gracefulShutdown, forcedShutdown));
    }

    public void shutdownAll() {
        TaskScheduler taskScheduler = taskSchedulerFactory.createTaskScheduler("Obletor Shutdown", 1, false);
        for (final ShutdownConfig shutdownConfig : shutdownConfigs) {
            final var submit = taskScheduler.schedule(shutdownConfig.getGracefulShutdown(), 0L, TimeUnit.MILLISECONDS);
            try {
                log.info("Shutting down {}", shutdownConfig.getName());
                // Waits happen one after another: with three callbacks that each hang, shutdownAll
                // spends about fifteen seconds waiting before it stops the scheduler.
                submit.get(SHUTDOWN_TIMEOUT, TimeUnit.SECONDS);
            } catch (Exception e) {
                log.error(String.format(
                        "Graceful shutdown '%s' failed due to '%s'",
                        shutdownConfig.getName(),
                        e.getMessage()),
                        e);
                try {
                    shutdownConfig.getForcedShutdown().ifPresent(Runnable::run);
                } catch (RuntimeException rte) {
                    log.error(String.format("Forced shutdown '%s' failed due to '%s'", shutdownConfig.getName(), rte.getMessage()), rte);
                }
            }
        }
        taskScheduler.shutdown();
    }
}
