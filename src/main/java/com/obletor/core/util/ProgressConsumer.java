/*
 * Receives the processed count and total each time progress advances.
 */
package com.obletor.core.util;

@FunctionalInterface
public interface ProgressConsumer {
    public void accept(long protgressSize, long total);
}
