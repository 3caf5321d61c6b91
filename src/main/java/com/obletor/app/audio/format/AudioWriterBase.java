/*
 * Provides a shared helper that hard-clips output samples to the range -1.0 to 1.0; for example,
 * 1.3 becomes 1.0 and -2.0 becomes -1.0.
 */
package com.obletor.app.audio.format;

public class AudioWriterBase {

    protected float processOutputSample(float sample) {
        if (sample > 1.0f) {
            return 1.0f;
        } else if (sample < -1.0f) {
            return -1.0f;
        }
        return sample;
    }
}
