/*
 * Lists the audio formats an export can encode to, each mapped to its file suffix without the dot.
 */
package com.obletor.app.ui.controller.export;

import java.util.Map;

public enum ExportEncodingType {
  WAV,
  MP3;

  private static final Map<ExportEncodingType, String> suffixes = Map.of(WAV, "wav", MP3, "mp3");

  String getSuffix() {
    return suffixes.get(this);
  }
}
