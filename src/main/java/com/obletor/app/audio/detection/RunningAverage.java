package com.obletor.app.audio.detection;

/**
 * Tracks a cumulative sum of contributions that can be derived from the current stock of written
 * values. The older values will drop out of consideration as newer values are inserted, rolling
 * over.
 *
 */
public class RunningAverage {
    private final int windowSize;
    /**
     * Each slot holds value / windowSize, so the sum of the slots is the mean.
     */
    private final float[] priorContributions;
    private int writePosition = 0;

    /**
     * Unwritten slots count as zero, so the average ramps up from 0 until the window has been
     * filled once.
     */
    private float runningAverage;

    /**
     * Creates an instance of the specified maximum size.
     *
     * @param windowSize maximum number of values to be retained for calculation.
     */
    public RunningAverage(int windowSize) {
        this.windowSize = windowSize;
        // windowSize must be positive; with zero, every write divides by zero and then indexes an
        // empty array.
        priorContributions = new float[windowSize];
    }

    /**
     * Adds the specified value, contributing it to the existing sum and subtracting the replaced
     * value. If the position should move beyond the window, it is reset to 0.
     *
     * @param value next value to add to the average
     */
    public void write(float value) {
        float contribution = value / windowSize;

        // The replaced slot still holds its old contribution at this point, so it can be
        // subtracted before it is overwritten.
        runningAverage = runningAverage - priorContributions[writePosition] + contribution;
        priorContributions[writePosition++] = contribution;

        if (writePosition >= windowSize) {
            writePosition = 0;
        }
    }

    /**
     * Retrieves the running average.
     * @return a float that is the average of written values
     */
    public float getAverage() {
        return runningAverage;
    }

}
