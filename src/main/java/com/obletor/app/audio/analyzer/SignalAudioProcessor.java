/*
 * Connects the audio driver's processing callback to the latency test. Each processing call feeds
 * input to the recorder and fills every output channel with the test tone. Latency updates are
 * stored as sample counts, and their sum is what the tester reports as the expected latency.
 */
package com.obletor.app.audio.analyzer;

import com.obletor.app.audio.common.AudioProcessor;

/**
 * Records input audio for latency tests and provides a test tone to the output path.
 */
public class SignalAudioProcessor implements AudioProcessor {

  private final SignalRecorder signalRecorder;
  private final SignalGenerator signalGenerator;
  private int inputLatencySamples;
  private int outputLatencySamples;
  private int totalLatency;

  public SignalAudioProcessor(SignalRecorder signalRecorder, SignalGenerator signalGenerator) {
    this.signalRecorder = signalRecorder;
    this.signalGenerator = signalGenerator;
  }

  @Override
  public void updateLatencies(double sampleRate, double inputLatency, double outputLatency) {
    // Seconds times rate, truncated toward zero: 48000 Hz times 0.005 s gives 240 samples, and
    // 240.7 would also give 240.
    this.inputLatencySamples = (int) (sampleRate * inputLatency);
    this.outputLatencySamples = (int) (sampleRate * outputLatency);
    // Both overloads keep this total equal to input plus output samples.
    this.totalLatency = inputLatencySamples + outputLatencySamples;
  }

  @Override
  public void updateLatencies(int inputSamples, int outputSamples) {
    this.inputLatencySamples = inputSamples;
    this.outputLatencySamples = outputSamples;
    this.totalLatency = inputLatencySamples + outputLatencySamples;
  }

  /**
   * Currently the mix argument is ignored and all output overwritten.
   */
  @Override
  public void processBuffers(float[] inputBuffer, float[] outputBuffer, boolean mixOutput) {
    // Output is overwritten, never mixed. The generator assumes the channels are stored one block
    // after another, not interleaved.
    signalRecorder.record(inputBuffer);
    signalGenerator.generateNonInterlacedTestTone(outputBuffer);
  }

  public int getInputLatencySamples() {
    return inputLatencySamples;
  }

  public int getOutputLatencySamples() {
    return outputLatencySamples;
  }

  public int getReportedLatency() {
    return totalLatency;
  }
}
