package com.obletor.core.util;

import com.google.inject.Singleton;

/**
 * Injectable source of the current time and of thread pauses, so that time can be substituted in tests.
 */
@Singleton
public class SystemTime {

    public long currentTimeMillis() {
        // Wall-clock time in ms since the epoch; it can jump when the clock is set.
        return System.currentTimeMillis();
    }

    /**
     * Monotonic; for measuring intervals, not for wall-clock time.
     */
    public long nanoTime() {
        return System.nanoTime();
    }

    /**
     * Pause the current thread's execution for a period. An interruption ends the wait early and keeps the
     * thread's interrupt flag set.
     *
     * @param millis milliseconds to wait.
     */
    public void waitMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
