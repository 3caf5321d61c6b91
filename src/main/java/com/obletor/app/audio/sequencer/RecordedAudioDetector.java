/*
 * Decides whether recorded float buffers hold audio by comparing each buffer's sum of squared
 * samples, divided by its capacity, with a fixed threshold; when detection control is disabled
 * every call reports audio.
 */
package com.obletor.app.audio.sequencer;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.app.audio.buffer.RecordBuffer;

public class RecordedAudioDetector {

    private final static float THRESHOLD = 0.00002f;
    private final AudioDetectionControl detectionControl;

    @Inject
    public RecordedAudioDetector(Injector injector) {
        detectionControl = injector.getInstance(AudioDetectionControl.class);
    }

    public boolean detect(final RecordBuffer[] byteBuffers) {
        if (detectionControl.isEnabled()) {
            for (RecordBuffer recordBuffer : byteBuffers) {
                // The position is saved and restored so the scan leaves each buffer where the
                // caller left it.
                int returnPosition = recordBuffer.position();
                recordBuffer.rewind();
                int totalSamples = recordBuffer.capacity();

                float sumSquaredAmplitude = 0;
                while (recordBuffer.hasRemaining()) {
                    float sample = recordBuffer.getFloat();
                    float powerValue = sample * sample;
                    sumSquaredAmplitude += powerValue;
                }
                recordBuffer.position(returnPosition);
                // A sum of 0.05 over a capacity of 1000 gives 0.00005, above the threshold; a zero
                // capacity gives 0/0, which is NaN and fails the test.
                if ((sumSquaredAmplitude / totalSamples) > THRESHOLD) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }
}
