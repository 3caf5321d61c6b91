/*
 * Decodes a fixed set of named sounds once, while the singleton is constructed, and serves the
 * decoded buffers by name.
 */
package com.obletor.app.audio.sounds;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class SoundsService {

  /**
   * Each entry is a base name passed to SoundLoader, which appends the extension.
   */
  private static final String[] soundResources = new String[] { "receivingCall", "ring" };

  private final Map<String, ByteBuffer> soundBuffers;

  @Inject
  @SuppressWarnings("unused")
  public SoundsService(SoundLoader soundLoader) {
    this.soundBuffers = new ConcurrentHashMap<>();
    for (var soundName : soundResources) {
      var soundBuffer = soundLoader.loadSoundBuffer(soundName);
      soundBuffers.put(soundName, soundBuffer);
    }
  }

  /**
   * Returns null for any name outside the fixed set. Every caller receives the same buffer
   * instance, including its position.
   */
  public ByteBuffer getSoundBuffer(String soundName) {
    return soundBuffers.get(soundName);
  }
}
