/*
 * Scales samples by a gain looked up from 121 levels spaced 0.6 dB apart, from -60 dB to +12 dB,
 * with level 0 forced to silence.
 */
package com.obletor.app.audio.util;

public class Attenuator {

  private static final float[] ATTENUATION_VALUES;
  static {
    ATTENUATION_VALUES = new float[121];
    ATTENUATION_VALUES[120] = 3981;
    var db = -60.0d;
    // Level i gets gain 10^((-60 + 0.6i)/20). For example, level 100 is 0 dB (gain 1.0) and level
    // 120 is +12 dB (about 3.98).
    for (var i = 0; i < 121; i++) {
      ATTENUATION_VALUES[i] = getAttenuationThousandths(db);
      db += 0.6d;
    }
    ATTENUATION_VALUES[0] = 0f;
  }

  private Attenuator() {}

  /**
   * level must be 0 to 120, or the lookup throws ArrayIndexOutOfBoundsException.
   */
  public static float attenuate(float sample, int level) {
    return sample * ATTENUATION_VALUES[level];
  }

  static float[] getAttenuationValues() {
    return ATTENUATION_VALUES;
  }

  private static float getAttenuationThousandths(double decibel) {
    var amplitudeFactor = Math.pow(10d, decibel / 20d);
    return (float) amplitudeFactor;
  }
}
