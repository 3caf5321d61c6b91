/*
 * Returns a new native PortAudio stream-parameters object on each call, ready for callers to fill
 * in.
 */
package com.obletor.app.audio.portaudio.jni;

import com.audiozirrus.javacpp.media.primary.PortAudioNative;
import com.google.inject.Singleton;

@Singleton
public class PaStreamParametersInjectory {
  public PortAudioNative.PaStreamParameters getPaStreamParameters() {
    return new PortAudioNative.PaStreamParameters();
  }
}
