/*
 * Immutable bundle passed from the loopback tester to the analyzer: the test tone, the recorded
 * buffers, loop length and count in samples, and the driver-reported latencies.
 */
package com.obletor.app.audio.analyzer;

import java.nio.FloatBuffer;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
public class LoopbackResults {

  private final FloatBuffer testSignalBuffer;
  private final FloatBuffer[] recordBuffers;

  private final int loopLength;
  private final int loopCount;
  private final int inputLatencySamples;
  private final int outputLatencySamples;
  private final int reportedLatency;
}
