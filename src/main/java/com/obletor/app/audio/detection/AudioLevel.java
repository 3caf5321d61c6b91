package com.obletor.app.audio.detection;

/**
 * Tracks the mean square of the most recent audio samples supplied and detects whether sustained
 * input is present. The root mean square can be calculated from the running average.
 *
 */
public class AudioLevel {
    /**
     * The average covers the last 256 squared samples.
     */
    private static final int WINDOW_SIZE = 256;
    private final RunningAverage runningAverage = new RunningAverage(WINDOW_SIZE);

    // Processor constants
    private static final float INPUT_DETECTION_THRESHOLD = 1.6000002e-05f;   // about -48 dB
    private static final float INPUT_SILENCE_THRESHOLD = 1.0000001e-06f;     // about -60 dB
    /**
     * Detection turns on after more than 768 consecutive loud samples and off after more than
     * 25600 quiet ones, so short dips do not clear it.
     */
    private static final int ACTIVATE_SAMPLE_COUNT = 768;
    private static final int DEACTIVATE_SAMPLE_COUNT = 25600;

    // Processor state
    private int activeSamples = 0;
    private int inactiveSamples = 0;
    private boolean isDetecting = false;

    /**
     * Calculates the average strength of recent samples and what state that signals. Detection is
     * turned on once the average stays above the detection threshold for more than the activation
     * sample count, and turned off once it stays below the silence threshold for more than the
     * deactivation sample count.
     *
     * @param sample input device signal level
     */
    public void processSample(float sample) {
        // This is the square of one sample; the running average turns it into the mean square over
        // the window.
        var meanSquare = sample * sample;
        runningAverage.write(meanSquare);
        var average = runningAverage.getAverage();

        if (average > INPUT_DETECTION_THRESHOLD) {
            activeSamples++;
            inactiveSamples = 0;

            // The check is strictly greater, so the 769th consecutive loud sample is the one that
            // turns detection on.
            if (activeSamples > ACTIVATE_SAMPLE_COUNT) {
                isDetecting = true;
            }

        } else if (average < INPUT_SILENCE_THRESHOLD) {
            inactiveSamples++;
            activeSamples = 0;

            if (inactiveSamples > DEACTIVATE_SAMPLE_COUNT) {
                isDetecting = false;
            }

        } else {
            // Between the two thresholds, both counters reset and the detection state is held as
            // it was.
            activeSamples = 0;
            inactiveSamples = 0;
        }
    }

    /**
     * Retrieves the mean square for summarizing how the supplied sample levels have been behaving
     * recently.
     *
     * @return mean square
     */
    public float getMeanSquare() {
        return runningAverage.getAverage();
    }

    /**
     * Retrieves the detection status by whether sustained input has been indicated.
     *
     * @return  true if detection of recent input, otherwise false
     */
    public boolean isDetectingInput() {
        return isDetecting;
    }
}
