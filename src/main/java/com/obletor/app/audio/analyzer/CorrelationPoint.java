/*
 * Pairs a loop-relative latency in samples with its normalized correlation score.
 */
package com.obletor.app.audio.analyzer;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class CorrelationPoint {

  private final int offset;
  private final double correlation;

}
