/*
 * Collects a histogram of per-call durations in milliseconds when audio debugging is enabled, and
 * logs it once a minute on its own scheduler thread. countMillisecond adds to a bucket, logStatus
 * prints the nonzero buckets, and reset starts a fresh histogram. With debugging off the histogram
 * has no slots and counting does nothing.
 */
package com.obletor.app.audio.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.util.AppSystemProperties;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class AudioBufferSwapTimer {

    private int totalCalls = 0;
    private final boolean DEBUG_AUDIO_ENABLED;
    private int[] millisecondCounts;
    private static final int MAX_MILLISECONDS = 10000;
    private static final Logger LOG = LoggerFactory.getLogger(AudioBufferSwapTimer.class);
    /**
     * A single daemon thread, so the periodic logging never keeps the JVM alive; it is only given
     * a task when debugging is on.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, runnable -> {
        Thread daemonThread = Executors.defaultThreadFactory().newThread(runnable);
        daemonThread.setDaemon(true);
        return daemonThread;
    });

    @Inject
    public AudioBufferSwapTimer(AppSystemProperties systemProperties) {
        DEBUG_AUDIO_ENABLED = systemProperties.getDebugAudioOutput();
        if (DEBUG_AUDIO_ENABLED) {
            this.millisecondCounts = new int[MAX_MILLISECONDS];
            // The first report comes one minute after construction, then one every minute.
            scheduler.scheduleAtFixedRate(this::logStatus, 1, 1, TimeUnit.MINUTES);
        } else {
            this.millisecondCounts = new int[0];
        }
    }

    public void countMillisecond(int milliseconds) {
        if (DEBUG_AUDIO_ENABLED) {
            totalCalls++;
            // Each value is counted in the slot of its own index; anything from 9999 up lands in
            // the last slot, e.g. 12000 goes to index 9999. A negative value is out of range and
            // throws.
            if (milliseconds < MAX_MILLISECONDS) {
                millisecondCounts[milliseconds]++;
            } else {
                millisecondCounts[MAX_MILLISECONDS - 1]++;
            }
        }
    }

    public void reset() {
        // Replaces the array instead of zeroing it, and always allocates the full size, even when
        // debugging is off.
        this.millisecondCounts = new int[MAX_MILLISECONDS];
        this.totalCalls = 0;
        LOG.info("Audio timer values reset");
    }

    int getCountForMillisecond(int milliseconds) {
        return millisecondCounts[milliseconds];
    }

    void shutdown() {
        this.scheduler.shutdown();
    }

    void logStatus() {
        LOG.info("Audio processor totalCalls={}", totalCalls);
        // Stops before the last slot, which collects the overflow values and is reported
        // separately below.
        for (int i = 0; i < millisecondCounts.length-1; i++) {
            int count = millisecondCounts[i];
            if (count > 0) {
                LOG.info("\t{}ms : {}", i, count);
            }
        }
        int aboveTenSeconds = millisecondCounts[millisecondCounts.length-1];
        if (aboveTenSeconds > 0) {
            LOG.info("above 10s : {}", aboveTenSeconds);
        }
    }

    int getTotalCalls() {
        return totalCalls;
    }
}
