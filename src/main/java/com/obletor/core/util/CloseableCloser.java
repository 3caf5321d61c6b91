package com.obletor.core.util;

import lombok.extern.slf4j.Slf4j;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicReference;

@Slf4j
public class CloseableCloser {

    private CloseableCloser() {
    }

    /**
     * Take the resource out of the reference and close it, logging rather than throwing any failure.
     *
     * @param reference holds the resource to close; it is left empty.
     */
    public static void closeQuietly(AtomicReference<? extends Closeable> reference) {
        // getAndSet clears the reference atomically, so concurrent callers close the resource at
        // most once.
        Closeable closeable = reference.getAndSet(null);
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            log.warn("Error occurred while closing {}", closeable.getClass().getSimpleName(), e);
        }
    }
}
