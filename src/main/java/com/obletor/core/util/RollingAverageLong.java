/*
 * Keeps a fixed-size circular window of long samples with a running sum, for a cheap moving
 * average of values or of deltas between readings.
 */
package com.obletor.core.util;

public class RollingAverageLong {

    private final long[] samples;
    private long sum;
    private int position;
    private long previous;

    public RollingAverageLong(int windowSize) {
        samples = new long[windowSize];
    }

    public long get() {
        // Divides by the full window even before it has filled: with window 4 and one sample of
        // 100 the average is 25.
        return sum / samples.length;
    }

    public void add(long sample) {
        // The slot being overwritten holds the oldest sample, or zero before the window wraps, so
        // subtracting it keeps the sum equal to the window's contents.
        long removeValue = samples[position];

        samples[position] = sample;
        position = (position + 1) % samples.length;
        sum -= removeValue;
        sum += sample;
    }

    public void addDeltaFromPrevious(long sample) {
        // The first call only records its value; a previous value of 0 counts as unset, so a
        // reading of 0 never starts a delta.
        if (previous > 0) {
            add(sample - previous);
        }
        previous = sample;
    }
}
