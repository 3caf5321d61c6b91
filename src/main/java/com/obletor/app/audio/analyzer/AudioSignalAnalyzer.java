/*
 * Computes raw cross-correlation, normalized correlation and peak absolute amplitude over float
 * audio buffers. The source and audio buffers are read through read-only views with their own
 * positions, so the caller's positions on those buffers stay put. The correlation methods
 * reposition the recorded buffer they are given and leave it just past the compared window.
 */
package com.obletor.app.audio.analyzer;

import java.nio.FloatBuffer;

/**
 * Tools to support analysis of audio buffer contents.
 */
public class AudioSignalAnalyzer {

  /**
   * Slides no window itself: it sums x*y over one alignment, pairing source sample i with recorded
   * sample offset+i; the recorded buffer must hold offset plus the source's remaining length, or
   * position or get throws.
   */
  public double calculateCrossCorrelation(
          FloatBuffer sourceBuffer, FloatBuffer recordedSignal, int positionOffset) {

    FloatBuffer generatedSignal = sourceBuffer.asReadOnlyBuffer();
    int checkPosition = positionOffset;
    double productSum = 0;

    while (generatedSignal.hasRemaining()) {
      recordedSignal.position(checkPosition++);
      float x = generatedSignal.get();
      float y = recordedSignal.get();
      if (x != 0 && y != 0) {
        productSum += x * y;
      }
    }

    return productSum;
  }

  /**
   * Same pairing as the raw version, divided by the root of both energies. For example,
   * x=[0.5,0.5] and y=[0.25,0.25] give 0.25 / sqrt(0.5*0.125) = 1.0.
   */
  public double calculateNormalizedCrossCorrelation(
          FloatBuffer sourceBuffer, FloatBuffer recordedSignal, int positionOffset) {

    FloatBuffer generatedSignal = sourceBuffer.asReadOnlyBuffer();
    int checkPosition = positionOffset;
    double productSum = 0; // x * y

    double sumXSquared = 0, sumYSquared = 0; // sum(x^2), sum(y^2)
    double rootProductSquaresSum = 0; // sqrt(sum(x^2)sum(y^2))
    // correlation coefficient = sum(x*y) / sqrt(sum(x^2)sum(y^2))

    while (generatedSignal.hasRemaining()) {
      recordedSignal.position(checkPosition++);
      float x = generatedSignal.get();
      float y = recordedSignal.get();

      // Pairs with a zero on either side are skipped, so each energy sum counts only samples where
      // both signals are nonzero.
      if (x != 0 && y != 0) {
        productSum += x * y;
        sumXSquared += x * x;
        sumYSquared += y * y;
      }
    }

    rootProductSquaresSum += Math.sqrt(sumXSquared * sumYSquared);
    // Either signal silent across the overlap makes the denominator zero, reported as correlation
    // 0 instead of dividing.
    if (rootProductSquaresSum == 0) return 0;

    return productSum / rootProductSquaresSum;
  }

  public float findPeakAmplitude(FloatBuffer audioBuffer) {
    FloatBuffer readOnlyBuffer = audioBuffer.asReadOnlyBuffer();
    // Both extremes start at zero, so an empty buffer returns 0.
    float peakPositiveAmp = 0;
    float peakNegativeAmp = 0;

    while (readOnlyBuffer.hasRemaining()) {
      float sample = readOnlyBuffer.get();
      if (sample > peakPositiveAmp) peakPositiveAmp = sample;
      if (sample < peakNegativeAmp) peakNegativeAmp = sample;
    }

    // For samples 0.3 and -0.5 this picks max(0.3, 0.5) = 0.5.
    float peakAmplitude = Math.max(peakPositiveAmp, -peakNegativeAmp);
    return peakAmplitude;
  }
}
