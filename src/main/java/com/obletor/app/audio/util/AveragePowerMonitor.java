/*
 * Keeps a running mean of absolute sample values over a sliding window of 44100 samples by
 * default, using a ring buffer and a running sum.
 */
package com.obletor.app.audio.util;

import com.google.inject.Inject;

public class AveragePowerMonitor {

  private final int windowSize;
  private final int[] buffer;

  private int sum;
  private int count;
  private int head;
  private int tail;

  @Inject
  @SuppressWarnings("unused")
  public AveragePowerMonitor() {
    this(44100);
  }

  public AveragePowerMonitor(int windowSize) {
    this.windowSize = windowSize;
    this.buffer = new int[windowSize];
  }

  public int getPower(int sample) {
    var amplitude = Math.abs(sample);
    sum += amplitude;

    // While the window fills, count grows. After that, each new amplitude evicts the oldest one at
    // head, so the mean covers at most windowSize samples.
    if (count < windowSize) {
      count++;
    } else {
      sum -= buffer[head++];
    }

    buffer[tail++] = amplitude;

    if (tail >= windowSize) {
      tail = 0;
    }

    if (head >= windowSize) {
      head = 0;
    }

    return calculatePower();
  }

  /**
   * Feeds the samples in order and returns the power after the last one. An empty array returns 0
   * and leaves the state unchanged.
   */
  public int getPower(int[] samples) {
    var power = 0;

    for (var i = 0; i < samples.length; i++) {
      power = getPower(samples[i]);
    }

    return power;
  }

  public int getPower() {
    if (count == 0) {
      return 0;
    }

    return calculatePower();
  }

  private int calculatePower() {
    return sum / count;
  }
}
