/*
 * Fits any executor that takes a ThreadFactory; each thread it makes gets the next number and the
 * configured daemon flag.
 */
package com.obletor.core.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads named {@code poolName-N}, optionally as daemon threads.
 */
public class CustomThreadFactory implements ThreadFactory {

    private final String poolName;
    private final boolean daemon;
    /**
     * Starts at 1 and is atomic, so concurrent calls never share a number: pool name "io" gives
     * io-1, then io-2.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public CustomThreadFactory(String poolName, boolean daemon) {
        this.poolName = poolName;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, poolName + "-" + threadNumber.getAndIncrement());
        // Daemon threads do not keep the JVM running once the other threads end.
        thread.setDaemon(daemon);
        return thread;
    }
}
