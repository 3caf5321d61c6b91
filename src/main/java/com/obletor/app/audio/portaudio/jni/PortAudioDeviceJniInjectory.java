package com.obletor.app.audio.portaudio.jni;

import com.audiozirrus.javacpp.media.primary.PortAudioNative;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.core.util.SystemTime;

/**
 * Builds PortAudioDeviceJni objects for a requested input device, output device and sample rate.
 * The PortAudio binding and the system time are fetched from Guice providers on every open. The
 * processor and stream-parameter factories are shared by all devices.
 */
@Singleton
public class PortAudioDeviceJniInjectory {
  private final Provider<PortAudioNative> portAudioNativeProvider;
  private final PortAudioNativeProcessorInjectory nativeProcessorInjectory;
  private final PaStreamParametersInjectory paStreamParametersInjectory;
  private final Provider<SystemTime> systemTimeProvider;

  @Inject
  public PortAudioDeviceJniInjectory(Provider<PortAudioNative> portAudioNativeProvider,
                                     PortAudioNativeProcessorInjectory nativeProcessorInjectory,
                                     PaStreamParametersInjectory paStreamParametersInjectory,
                                     Provider<SystemTime> systemTimeProvider) {
    this.portAudioNativeProvider = portAudioNativeProvider;
    this.nativeProcessorInjectory = nativeProcessorInjectory;
    this.paStreamParametersInjectory = paStreamParametersInjectory;
    this.systemTimeProvider = systemTimeProvider;
  }

  /**
   * Each call opens a new native stream in the PortAudioDeviceJni constructor, which throws
   * PortAudioNativeException if Pa_OpenStream fails.
   */
  public PortAudioDeviceJni openPortAudioDeviceJni(int inputDevice, int outputDevice, int sampleRate) {
    return new PortAudioDeviceJni(inputDevice, outputDevice, sampleRate,
        portAudioNativeProvider.get(), nativeProcessorInjectory, paStreamParametersInjectory, systemTimeProvider.get());
  }
}
