/*
 * Polls a condition, sleeping through the injected Waiter with doubling delays between checks, and
 * reports whether it became true within maxCount waits.
 */
package com.obletor.core.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class Backoff {

    @Inject
    private Waiter wait;

    private static final Logger LOG = LoggerFactory.getLogger(Backoff.class);

    public boolean waitFor(Supplier<Boolean> condition, int maxCount) {
        int duration = 1;
        int waitCount = 0;
        int totalWaitTime = 0;
        while(!condition.get()) {
            // Doubling happens before each wait, so delays run 2, 4, 8 ms; with maxCount 3 it
            // checks four times, waits 14 ms in total, then logs and returns false. With maxCount
            // 0 it checks once and fails without waiting.
            duration += duration;
            if (waitCount++ >= maxCount) {
                LOG.error("Timed-out after waiting {}ms for condition", totalWaitTime);
                return false;
            }
            wait.forMillis(duration);
            totalWaitTime += duration;
        }
        return true;
    }
}
