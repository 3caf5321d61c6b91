/*
 * Counts completed items up to a fixed total across threads and reports each count with the total
 * to a ProgressConsumer.
 */
package com.obletor.core.util;

import java.util.concurrent.atomic.AtomicInteger;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ProgressListener {

    private final int total;
    private final AtomicInteger processed;
    private final ProgressConsumer progressListener;

    public ProgressListener(int total, ProgressConsumer progressListener) {
        this.total = total;
        this.processed = new AtomicInteger(0);
        this.progressListener = progressListener;
    }

    public void countProgress() {
        // Increments atomically but stops at total, logging instead; updateAndGet may reapply the
        // function under contention, so the warning can repeat.
        int currentValue = processed.updateAndGet(value -> {
            if (value < total) {
                return value + 1;
            } else {
                log.warn("Unexpected progress of past {} total items", total);
                return value;
            }
        });
        // Called on the counting thread with this call's updated value; with concurrent callers
        // the reports can arrive out of order.
        progressListener.accept(currentValue, total);
    }
}
