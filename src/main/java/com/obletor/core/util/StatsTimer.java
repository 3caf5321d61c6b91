package com.obletor.core.util;

/**
 * Accumulates elapsed time over repeated start/stop intervals.
 */
public class StatsTimer {

    private long startNanos;
    private long totalNanos;

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        totalNanos += System.nanoTime() - startNanos;
    }

    /**
     * @return the total time of all the start/stop intervals so far, in milliseconds.
     */
    public long getMillis() {
        // Integer division truncates: 1,999,999 ns gives 1 ms.
        return totalNanos / 1_000_000;
    }
}
