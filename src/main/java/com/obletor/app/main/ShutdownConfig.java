package com.obletor.app.main;

import java.util.Optional;

/**
 * Defines the shutdown configuration to enable the shutdown service to stop services gracefully.
 * Optional forced shutdown method if the graceful shutdown fails.
 */
public class ShutdownConfig {
    /**
     * Immutable name and callback set. forcedShutdown is empty when the two-argument constructor
     * is used.
     */
    private final String name;
    private final Runnable gracefulShutdown;
    private final Optional<Runnable> forcedShutdown;

    public ShutdownConfig(final String name,
                          final Runnable gracefulShutdown) {
        this.name = name;
        this.gracefulShutdown = gracefulShutdown;
        this.forcedShutdown = Optional.empty();
    }

    public ShutdownConfig(final String name,
                          final Runnable gracefulShutdown,
                          final Runnable forcedShutdown) {
        this.name = name;
        this.gracefulShutdown = gracefulShutdown;
        // Optional.of throws NullPointerException on null, so pass a non-null forced callback or
        // use the two-argument constructor.
        this.forcedShutdown = Optional.of(forcedShutdown);
    }

    public String getName() {
        return name;
    }

    public Runnable getGracefulShutdown() {
        return gracefulShutdown;
    }

    public Optional<Runnable> getForcedShutdown() {
        return forcedShutdown;
    }
}
