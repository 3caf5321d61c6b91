package com.obletor.app.audio.portaudio.jni;

/**
 * Unchecked exception carrying the message built when a PortAudio call fails.
 */
public class PortAudioNativeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public PortAudioNativeException(String message) {
    super(message);
  }
}
