package com.obletor.app.audio.portaudio.jni;

/**
 * Which directions a device carries, as worked out by DeviceInfo.getAudioMode.
 */
public enum DeviceAudioMode {
  FULL_DUPLEX,  // Has both input and output
  INPUT_ONLY,  // Has input only
  OUTPUT_ONLY  // Has output only
}
