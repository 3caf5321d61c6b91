package com.obletor.core.util;

import com.google.inject.Singleton;

/**
 * A convenience class to wait for a period.
 *
 */
@Singleton
public class Waiter {
    /**
     * Pause the current thread's execution for a period.
     *
     * @param millisecondsToWaitFor milliseconds to wait.
     */
    public void forMillis(final int millisecondsToWaitFor) {
        timedWait(millisecondsToWaitFor);
    }

    /**
     * Pause the current thread's execution for a period.
     *
     * @param millisecondsToWaitFor milliseconds to wait.
     */
    private void timedWait(final int millisecondsToWaitFor) {
        // Interruption ends the wait early and is swallowed, so the thread's interrupt flag stays
        // cleared. A negative value throws IllegalArgumentException.
        try {
            Thread.sleep(millisecondsToWaitFor);
        }
        catch (final InterruptedException interruptedException) {
            // Do nothing.
        }
    }
}
