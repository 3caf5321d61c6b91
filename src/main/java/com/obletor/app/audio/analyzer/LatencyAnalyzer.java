/*
 * Measures real round-trip latency from one loopback recording and compares it with the latency
 * the driver reports. runLatencyTest gets buffers from the loopback tester, then
 * performCrossCorrelation scans each loop of the first recorded channel for the offset where raw
 * correlation with the test tone peaks, and scores that offset with normalized correlation. Mean,
 * variance and minimum correlation are then taken over those per-loop points, each skipping the
 * first loop. The results carry peak level, offset spread, weakest match and the gap between
 * measured and reported latency.
 */
package com.obletor.app.audio.analyzer;

import com.google.inject.Inject;

import java.nio.FloatBuffer;

import javafx.beans.property.FloatProperty;

import lombok.extern.slf4j.Slf4j;

/**
 * Provides a test to measure and analyze signal latency and returns a detailed analysis report.
 */
@Slf4j
public class LatencyAnalyzer {

  private final LoopbackLatencyTester loopbackLatencyTester;
  private final AudioSignalAnalyzer audioSignalAnalyzer;

  @Inject
  private LatencyAnalyzer(
          LoopbackLatencyTester loopbackLatencyTester,
          AudioSignalAnalyzer audioSignalAnalyzer) {
    this.loopbackLatencyTester = loopbackLatencyTester;
    this.audioSignalAnalyzer = audioSignalAnalyzer;
  }

  public AnalysisResults runLatencyTest() {

    LoopbackResults loopbackResults = loopbackLatencyTester.runTestSignalLoopback(); // Test returns here
    // Only the first recorded channel is analyzed, both for level and for correlation.
    FloatBuffer audioBuffer = loopbackResults.getRecordBuffers()[0];

    // For this analysis, peak amplitude is only a rough estimate of input levels
    float peakAmplitude = audioSignalAnalyzer.findPeakAmplitude(audioBuffer);

    CorrelationPoint[] correlationPoints = performCrossCorrelation(loopbackResults);

    // The mean is rounded before the reported latency is subtracted: a mean of 100.4 and a
    // reported 90 give an offset of 10 samples.
    float meanLatency = findMeanValue(correlationPoints);
    float variance = findVariance(correlationPoints, meanLatency);
    double minCorrelation = findMinCorrelation(correlationPoints);

    // Difference between the measured and the reported latency
    int offsetSamples = Math.round(meanLatency) - loopbackResults.getReportedLatency();

    return AnalysisResults.builder()
            .offsetSamples(offsetSamples)
            .peakAmplitude(peakAmplitude)
            .variance(variance)
            .minNormalizedCorrelation(minCorrelation)
            .build();
  }

  private double findMinCorrelation(CorrelationPoint[] correlationPoints) {
    // Starts at the float maximum, so with fewer than two points this sentinel is returned
    // unchanged.
    double minCorrelation = Float.MAX_VALUE;
    for (int i = 1; i < correlationPoints.length; i++) { // 0-index point excluded from analysis
      double correlation = correlationPoints[i].getCorrelation();
      if (correlation < minCorrelation) minCorrelation = correlation;
    }
    return minCorrelation;
  }

  private float findVariance(CorrelationPoint[] correlationPoints, float mean) {

    float varianceSum = 0;

    for (int i = 1; i < correlationPoints.length; i++) {
      // Start at point 1 to exclude potentially invalid analysis at point 0
      float delta = correlationPoints[i].getOffset() - mean;
      varianceSum += (delta * delta);
    }

    // Population variance over the points from index 1: offsets 100, 102, 98, 100 with mean 100
    // give (0+4+4+0)/4 = 2. With a single loop this is 0/0, which is NaN for floats.
    float variance = varianceSum / (correlationPoints.length - 1);

    return variance;
  }

  private float findMeanValue(CorrelationPoint[] correlationPoints) {
    float meanSum = 0f;
    for (int i = 1; i < correlationPoints.length; i++) meanSum += correlationPoints[i].getOffset();
    // Divides by the number of points used, 4 for the five loops the tester records.
    float mean = meanSum / (correlationPoints.length - 1);
    return mean;
  }

  private CorrelationPoint[] performCrossCorrelation(LoopbackResults loopbackResults) {
    CorrelationPoint[] correlationOffsets = new CorrelationPoint[loopbackResults.getLoopCount()];

    FloatBuffer[] recordBuffers = loopbackResults.getRecordBuffers();
    FloatBuffer clickBuffer = loopbackResults.getTestSignalBuffer();

    int reportedLatency = loopbackResults.getReportedLatency();

    for (int rep = 0; rep < loopbackResults.getLoopCount(); rep++) {

      // Each loop starts loopLength samples after the previous one, so with 32768 per loop the
      // third repetition starts at 65536.
      int startOffset = loopbackResults.getLoopLength() * rep;
      // The last repetition's window plus the test tone length must fit inside the recording, or
      // repositioning the record view throws.
      int stopOffset = startOffset + reportedLatency + 10000; // Search from loop start up to reported latency plus a margin
      // Only strictly positive correlations are accepted. If none occurs, the offset stays at
      // absolute 0, and the stored loop-relative value becomes -startOffset, for example -65536 in
      // the third loop.
      double corrResult, maxCorrelation = 0;
      int maxCorrelationOffset = 0;
      // A fresh view per loop means the scan moves only this view's position and not the shared
      // recorded buffer.
      FloatBuffer leftRecordBuffer = recordBuffers[0].asReadOnlyBuffer();

      for (int offset = startOffset; offset < stopOffset; offset++) {
        corrResult = audioSignalAnalyzer.calculateCrossCorrelation(clickBuffer,leftRecordBuffer, offset);

        if (corrResult > maxCorrelation) {
          maxCorrelation = corrResult;
          maxCorrelationOffset = offset;
        }
      }

      // Normalization is done once, at the best raw offset, rather than inside the scan.
      double normalizedCrossCorrelation = audioSignalAnalyzer.calculateNormalizedCrossCorrelation(
              clickBuffer, leftRecordBuffer, maxCorrelationOffset);

      // Result stores the normalized correlation, but logging uses the raw cross-correlation
      correlationOffsets[rep] = new CorrelationPoint(
              maxCorrelationOffset - startOffset, normalizedCrossCorrelation);

      int tonePosition = maxCorrelationOffset - startOffset;

      log.info(String.format("Max correlation %.3f found at offset %d%n", maxCorrelation, maxCorrelationOffset));
      log.info(String.format("Reported sample latencies input=%d output=%d total=%d%n",
              loopbackResults.getInputLatencySamples(), loopbackResults.getOutputLatencySamples(),
              loopbackResults.getReportedLatency()));
      log.info(String.format("Reported total latency: %d samples%n", loopbackResults.getReportedLatency()));
      log.info(String.format("Actual latency: %d samples%n", tonePosition));
      log.info(String.format("Recommended offset: %d samples%n", tonePosition - loopbackResults.getReportedLatency()));
    }

    return correlationOffsets;
  }

  /**
   * Exposes the tester's volume so callers can change the level read at the start of the next run.
   */
  public FloatProperty volumeProperty() {
    return loopbackLatencyTester.volume();
  }
}
