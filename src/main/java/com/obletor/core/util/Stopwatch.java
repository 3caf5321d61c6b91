package com.obletor.core.util;

/**
 * A static stopwatch measuring elapsed time since the last start.
 * 
 */
public class Stopwatch {
    /**
     * Shared by all callers, so any call to start() resets the timing for everyone. Before the
     * first start() it is 0, which makes the results meaningless.
     */
    private static long startTime;

    /**
     * Set the starting time for the stopwatch. The stopwatch get* methods return the time measured from the most
     * recent call to this method.
     */
    public static void start() {
        startTime = System.nanoTime();
    }

    /**
     * Get the measure of time elapsed.
     * @return the measure of time elapsed since the last start, in seconds
     */
    public static long getSeconds() {
        // Integer division truncates, so 1.9 seconds elapsed reads as 1.
        return (System.nanoTime() - startTime) / 1000000000;
    }

    /**
     * Get the measure of time elapsed.
     * @return the measure of time elapsed since the last start, in milliseconds
     */
    public static long getMilliseconds() {
        return (System.nanoTime() - startTime) / 1000000;
    }
}
