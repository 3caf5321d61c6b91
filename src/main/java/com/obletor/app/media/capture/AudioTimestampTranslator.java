package com.obletor.app.media.capture;

/**
 * Translates timestamps between input and output audio frames. Required when input and output
 * frames has different number of samples.
 */
public class AudioTimestampTranslator {
    private final double microsPerSample;
    private final int outputFrameSize;

    public AudioTimestampTranslator(int inputFrameSize, int outputFrameSize, int sampleRate) {
        this.outputFrameSize = outputFrameSize;
        // At 48000 Hz this is 1000000 / 48000 ≈ 20.833 µs per sample. The division is in double,
        // so a zero rate gives Infinity instead of throwing.
        this.microsPerSample = (double) 1000000 / (double) sampleRate; // microsec per sample
    }

    /**
     * Translates output timestamp (in microsec).
     *
     * @param inputTs           is the timestamp of the recently read input frame (microsec).
     * @param fifoSize          is output FIFO buffer size.
     * @param outputFrameNumber is the number of queued output frames.
     * @return output timestamp.
     */
    public long getOutputTimestamp(long inputTs, int fifoSize, int outputFrameNumber) {
        // Example: frame size 1024, frame number 2, fifoSize 1500 at 48000 Hz gives (2048 - 1500)
        // × 20.833 ≈ 11417 µs added to inputTs.
        return inputTs + Math.round((outputFrameNumber * outputFrameSize - fifoSize) * microsPerSample);
    }
}
