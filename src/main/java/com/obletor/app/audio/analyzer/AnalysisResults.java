/*
 * Immutable outcome of one loopback latency test, built through the generated builder by the
 * latency analyzer.
 */
package com.obletor.app.audio.analyzer;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
public class AnalysisResults {

  private final float peakAmplitude;
  private final float variance;
  private final double minNormalizedCorrelation;
  private final int offsetSamples;
}
