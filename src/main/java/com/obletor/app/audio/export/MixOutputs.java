/*
 * Holds the left and right mix arrays by reference without copying, so readers see whatever the
 * last render wrote into them.
 */
package com.obletor.app.audio.export;

/**
 * DTO to pass output buffers to the exporter.
 */
public class MixOutputs {

    private final float[] leftMix;
    private final float[] rightMix;

    public MixOutputs(final float[] leftMix, final float[] rightMix) {
        this.leftMix = leftMix;
        this.rightMix = rightMix;
    }

    public float[] getLeftMix() {
        return leftMix;
    }

    public float[] getRightMix() {
        return rightMix;
    }
}
