/*
 * Runs a callback once a shared atomic counter, started at a given count, is decremented to zero
 * by countDown calls from any threads.
 */
package com.obletor.core.util;

import java.util.concurrent.atomic.AtomicInteger;

public class CountDownListener {

    private final AtomicInteger count;

    private final Runnable listener;

    public CountDownListener(int count, Runnable listener) {
        this.count = new AtomicInteger(count);
        this.listener = listener;
    }

    public void countDown() {
        // Only the decrement that lands exactly on zero fires, on that caller's thread; later
        // calls go negative silently, and a start count of 0 never fires.
        if(count.decrementAndGet() == 0) {
            listener.run();
        }
    }

    public long getCount() {
        return count.get();
    }
}
