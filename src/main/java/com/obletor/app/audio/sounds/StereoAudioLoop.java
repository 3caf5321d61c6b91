package com.obletor.app.audio.sounds;

import java.nio.ByteBuffer;

/**
 * Takes an audio buffer that provides a STEREO rhythm and
 * outputs that rhythm into a multi-channel audio
 * output buffer, possibly looping within the length requested.
 */
public class StereoAudioLoop extends AbstractAudioLoop {


  public StereoAudioLoop(ByteBuffer audio, int loopSampleLength) {
    // Two floats per source frame, matching the interleaved read below.
    super(audio.asFloatBuffer(), loopSampleLength, 2);
  }

  @Override
  protected void writeAudioToOutput(float[] output, int channelsToWrite, int totalOutputChannels,
      int offsetSamples, int audioLength) {
    var bufferLength = output.length / totalOutputChannels;

    for (var audioPosition = 0; audioPosition < audioLength; audioPosition++) {

      // The source is interleaved: one value is consumed per written channel, so frame values go
      // to planes in order. Example: left to plane 0, right to plane 1.
      for (var channel = 0; channel < channelsToWrite; channel++) {
        var sample = sourceAudio.get();

        var outputPosition = audioPosition + offsetSamples + channel * bufferLength;
        output[outputPosition] += sample;
      }
    }
  }
}
