package com.obletor.app.audio.portaudio.jni;

import com.google.inject.Singleton;

@Singleton
public class PortAudioNativeProcessorInjectory {
  /**
   * Returns a new processor on every call, sized for the given input and output channel counts.
   */
  public PortAudioNativeProcessor createNativeProcessor(int inputChannelCount, int outputChannelCount) {
    return new PortAudioNativeProcessor(inputChannelCount, outputChannelCount);
  }
}
