/*
 * Checks that a repeating task given to ScheduleRunner is run again after one of its runs throws:
 * the latch needs two runs within five seconds, and the runner is shut down whatever the outcome.
 */
package com.obletor.core.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ScheduleRunnerTest {

    @Test
    void repeatingTaskKeepsItsScheduleAfterAFailedRun() throws Exception {
        // as the peer polling at start, before there is a server session
        ScheduleRunner runner = new ScheduleRunnerInjectory(new TaskSchedulerFactory())
                .createScheduleRunner("Polling");
        CountDownLatch runs = new CountDownLatch(2);
        try {
            runner.runScheduledTask(() -> {
                runs.countDown();
                // A count of 1 here means this is the first run, so only the first run throws.
                if (runs.getCount() == 1) {
                    throw new NullPointerException("no session yet");
                }
            }, 10);
            assertTrue(runs.await(5, TimeUnit.SECONDS));
        } finally {
            runner.shutdownNow();
        }
    }
}
