/*
 * Plays a buffer of interleaved source audio as a loop into planar multi-channel output blocks,
 * keeping the read position across calls. getAudio splits each request at the loop end and passes
 * each part to writeAudioToOutput. That method does the copying and advances the shared buffer
 * position, so samplePosition and the buffer position must move together.
 */
package com.obletor.app.audio.sounds;

import java.nio.FloatBuffer;

public abstract class AbstractAudioLoop {

  protected final FloatBuffer sourceAudio;

  protected final int loopSampleLength;
  protected final int audioChannelCount;

  protected int samplePosition;

  public AbstractAudioLoop(FloatBuffer audio, int loopSampleLength, int audioChannelCount) {
    sourceAudio = audio;
    this.loopSampleLength = loopSampleLength;
    this.audioChannelCount = audioChannelCount;
    samplePosition = 0;
  }

  public void getAudio(float[] output, int channelsToWrite, int totalOutputChannels) {
    var outputSampleLength = output.length / totalOutputChannels;
    var remainingSamples = outputSampleLength;

    // Copy the portion BEFORE the end of the rhythm, if any
    var audioLength = Math.min(outputSampleLength, sourceAudio.remaining() / audioChannelCount);
    writeAudioToOutput(output, channelsToWrite, totalOutputChannels, 0, audioLength);
    samplePosition += audioLength;
    remainingSamples -= audioLength;

    // Copy the portion AFTER the end of the rhythm, if any
    var loopedAudioLength = samplePosition + remainingSamples - loopSampleLength;
    if (loopedAudioLength > 0) {
      sourceAudio.rewind();
      writeAudioToOutput(output, channelsToWrite, totalOutputChannels,
          outputSampleLength - loopedAudioLength, loopedAudioLength);
      samplePosition = loopedAudioLength;
    } else {
      // Frames past the end of the source but short of the loop end are not written, since output
      // is added to, yet the position still moves past them.
      samplePosition += remainingSamples;
    }
  }

  protected abstract void writeAudioToOutput(float[] output, int channelsToWrite,
      int totalOutputChannels, int offsetSamples, int audioLength);

  public void reset() {
    sourceAudio.rewind();
    samplePosition = 0;
  }
}
