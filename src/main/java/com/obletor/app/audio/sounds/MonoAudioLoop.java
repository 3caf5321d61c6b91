package com.obletor.app.audio.sounds;

import java.nio.ByteBuffer;

/**
 * Takes an audio buffer that provides a mono rhythm and
 * outputs that rhythm into one or more channels of a
 * multi-channel audio output buffer, possibly looping
 * within the length requested.
 */
public class MonoAudioLoop extends AbstractAudioLoop {

  public MonoAudioLoop(ByteBuffer audio, int loopSampleLength) {
    super(audio.asFloatBuffer(), loopSampleLength, 1);
  }

  @Override
  protected void writeAudioToOutput(float[] output, int channelsToWrite, int totalOutputChannels,
      int offsetSamples, int audioLength) {
    var bufferLength = output.length / totalOutputChannels;

    for (var audioPosition = 0; audioPosition < audioLength; audioPosition++) {
      // One source value per frame, added into each of the first channelsToWrite channels. The
      // output must be cleared beforehand because samples are summed. Example: 256 frames, channel
      // 1, frame 10 gives index 266.
      var sample = sourceAudio.get();

      // Copy the sample into each requested channel
      for (var channel = 0; channel < channelsToWrite; channel++) {
        var outputPosition = audioPosition + offsetSamples + channel * bufferLength;
        output[outputPosition] += sample;
      }
    }
  }
}
