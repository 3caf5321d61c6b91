/*
 * Builds a fresh generator, recorder and processor for each test run. Guice shares one instance of
 * the factory, which holds no state.
 */
package com.obletor.app.audio.analyzer;

import com.google.inject.Singleton;

@Singleton
public class LoopbackToolsFactory {

  /**
   * amplitude is the percent-style volume; SignalGenerator divides it by 100.
   */
  public SignalGenerator createSignalGenerator(int loopLength,
                                               int loopCount,
                                               int outputChannels,
                                               float amplitude) {

    return new SignalGenerator( loopLength, loopCount, outputChannels, amplitude);
  }

  public SignalRecorder createSignalRecorder(int inputChannelCount, int recordLengthSamples) {
    return new SignalRecorder(inputChannelCount, recordLengthSamples);
  }

  /**
   * The tester later reads results from these same recorder and generator instances, so the
   * processor must be given exactly those.
   */
  public SignalAudioProcessor createSignalAudioProcessor(SignalRecorder signalRecorder, SignalGenerator signalGenerator) {
    return new SignalAudioProcessor(signalRecorder, signalGenerator);
  }

}
