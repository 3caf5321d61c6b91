package com.obletor.app.audio.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

/**
 * This class is intended to rate limit repeated log messages in the audio
 * processing thread.
 *
 * Instead of having a timer-based flush, this class uses the activity in the
 * audio thread itself to gauge time and flushes on a counted back-off basis.
 * <p>
 * Log messages are coalesced while counts increase. That is, instead of writing
 * a message for a single increase, we keep a count of the number of times and
 * write out a single entry with the number of occurrences in parentheses.
 * </p>
 *
 */
@Slf4j
public class AudioThreadBackOffLogger {

    /**
     * Maximum number of events between log messages.
     */
    private final int max;

    /**
     * Number of events since the last log message, per message format.
     */
    private final Map<String, AtomicInteger> logCountByMessageFormat = new ConcurrentHashMap<>();

    /**
     * Event count at which the next message is logged, per message format.
     * Doubled after each log message, up to max.
     */
    private final Map<String, AtomicInteger> nextLogCountByMessageFormat= new ConcurrentHashMap<>();

    public AudioThreadBackOffLogger(int maxCount) {
        this.max = maxCount;
    }

    /**
     * With max 8, one format logs at events 1, 3, 7, 15, 23 and so on. The gap doubles after each
     * log, up to max, because the count resets to 0.
     */
    public void backOff(Consumer<String> loggerCall, String messageFormat, Object ... args) {

        AtomicInteger logCount = logCountByMessageFormat.computeIfAbsent(messageFormat, k -> new AtomicInteger(0));
        // Counters are kept per format string, not per argument values.
        AtomicInteger nextLogCount = nextLogCountByMessageFormat.computeIfAbsent(messageFormat, k -> new AtomicInteger(1));

        int count = logCount.incrementAndGet();  // Increment
        int next = nextLogCount.get();

        if (count == next) {
            String message;
            if (next == 1) {
                message = String.format(messageFormat, args);
            } else {
                // The count is put into the format first, so the placeholders are still there for
                // args.
                String messageFormatWithTimes = String.format("%s (%d times)", messageFormat, count);
                message = String.format(messageFormatWithTimes, args);
            }
            loggerCall.accept(message);

            if ((next * 2) <= max) {
                nextLogCount.getAndUpdate(v-> v * 2);
            } else {
                nextLogCount.set(max);
            }
            logCount.set(0);

        }
    }
}
