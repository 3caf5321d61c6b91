/*
 * Plays a short enveloped tone at the start of each fixed-length loop, followed by silence, for a
 * set number of loops, then outputs only zeros. Each generator call advances shared state:
 * audioPosition counts samples already played in the current loop, and rep counts loops started
 * after the first. Loop boundaries are checked only at the start of each block, so a loop lasts
 * its length rounded up to whole blocks.
 */
package com.obletor.app.audio.analyzer;

import com.obletor.core.util.AudioUtil;

import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Generates a looped test tone in a buffer that can be used to provide a simultaneous or
 * subsequent loopback signal for level / latency analysis.
 */
public class SignalGenerator {

  private static final float TONE_FREQUENCY = 220f;

  private final int loopLength;
  private final int totalReps;
  private final int totalChannels;

  /**
   * Its position is the playback cursor within the current loop, and it is rewound at each loop
   * start.
   */
  private final FloatBuffer loopbackTestTone;

  private int audioPosition = 0;
  private int rep = 0;

  public SignalGenerator(int loopLength, int totalReps, int totalChannels, float volume) {
    this.loopLength = loopLength;
    this.totalReps = totalReps;
    this.totalChannels = totalChannels;

    // Volume 25 becomes amplitude 0.25 here.
    loopbackTestTone = AudioUtil.generateEnvelopedTone(4096, TONE_FREQUENCY, volume / 100f)
        .asFloatBuffer();
  }

  /** Expects the audio buffer to be interlaced.
   *
   */
  @Deprecated
  public void generateInterlacedTestTone(float[] outputBuffer) {

    int samples = outputBuffer.length / totalChannels;

    if (audioPosition >= loopLength) {
      audioPosition = 0;
      rep++;
      loopbackTestTone.rewind();
    }

    if (rep >= totalReps) {
      Arrays.fill(outputBuffer, 0.0f);
      return;
    }

    float sample;

    for (int bufferIndex = 0; bufferIndex < samples; bufferIndex ++) {
      if(loopbackTestTone.hasRemaining()) {
        sample = loopbackTestTone.get();
      } else {
        sample = 0.0f;
      }

      for (int channel = 0; channel < totalChannels; channel++) {
        // The same sample is written to each channel
        outputBuffer[(channel + bufferIndex * totalChannels)] = sample;
      }
    }

    audioPosition = audioPosition  + samples;
  }

  public void generateNonInterlacedTestTone(float[] outputBuffer) {

    // Samples per channel: a 1024-float buffer with 2 channels gives 512, with channel 0's samples
    // first and then channel 1's.
    int bufferLength = outputBuffer.length / totalChannels;

    // Rolls into the next loop only once a whole loop length has been played, resetting the count
    // and restarting the tone.
    if (audioPosition >= loopLength) {
      audioPosition = 0;
      rep++;
      loopbackTestTone.rewind();
    }

    // After the final loop, every call outputs silence. audioPosition no longer advances, so rep
    // stops at totalReps.
    if (rep >= totalReps) {
      Arrays.fill(outputBuffer, 0.0f);
      return;
    }

    float sample;
    for (int sampleIndex = 0; sampleIndex < bufferLength; sampleIndex ++) {
      // The tone is shorter than a loop, so the rest of each loop is filled with zeros.
      if(loopbackTestTone.hasRemaining()) {
        sample = loopbackTestTone.get();
      } else {
        sample = 0.0f;
      }

      // Sample 3 of channel 1 lands at index 1*512+3 = 515.
      for (int channelIndex = 0; channelIndex < totalChannels; channelIndex++) {

        // The same sample is written to each channel
        outputBuffer[(channelIndex * bufferLength) + sampleIndex] = sample;
      }
    }

    audioPosition = audioPosition  + bufferLength;
  }

  public int getLoopLength() {
    return loopLength;
  }

  public FloatBuffer getTestSignal() {

    // An independent read-only view with its own position, rewound so the analyzer sees the whole
    // tone from its first sample.
    FloatBuffer clickBuffer = loopbackTestTone.asReadOnlyBuffer();
    clickBuffer.rewind();

    return clickBuffer;
  }


}
