/*
 * Builds metronome audio for a timing. Each beat is a 1837-sample tone from
 * AudioUtil.generateMonoTone, followed by silence up to the beat length, repeated for every beat
 * of every measure into a buffer sized from the timing. The stereo variants return two buffers,
 * and the second holds both tones one octave above the first. The count-off sits one octave above
 * the click.
 */
package com.obletor.app.audio.util;

import com.obletor.core.dto.project.TimingDto;
import com.obletor.core.util.AudioUtil;

import java.nio.ByteBuffer;

public class ClickToneGenerator {

  private static final int SILENCE = 0;

  public static ByteBuffer[] generateStereoClickTone(TimingDto timing) {
    var stereoClick = new ByteBuffer[2];

    stereoClick[0] = generateClickTone(440f, 329.63f, 0.25f, timing);
    stereoClick[1] = generateClickTone(880f, 659.26f, 0.25f, timing);

    return stereoClick;
  }

  public static ByteBuffer[] generateStereoCountOff(TimingDto timing) {
    var stereoClick = new ByteBuffer[2];

    stereoClick[0] = generateClickTone(880f, 659.26f, 0.25f, timing);
    stereoClick[1] = generateClickTone(1760f, 1318.52f, 0.25f, timing);

    return stereoClick;
  }

  public static ByteBuffer generateClickTone(float accent, float standard, float amplitude,
      TimingDto timing) {
    var secondsOfAudio = AudioUtil.convertTimingToTotalSeconds(timing);
    var clickTone = ByteBuffer.allocateDirect(AudioUtil.convertSecondsToCapacity(secondsOfAudio));

    // Beat length in samples at 44,100 Hz
    var samplesPerTone = 1837;
    // Example: at tempo 120, 44100 * 60 / 120 = 22050 samples per beat, leaving 22050 - 1837 =
    // 20213 silent samples after each tone. Integer division truncates.
    var samplesPerBeat = (44100 * 60) / timing.getTempo();
    // Above tempo 1440 this is negative, so recordSilence writes nothing and the tones follow each
    // other directly.
    var samplesBetweenTones = samplesPerBeat - samplesPerTone;

    var accentClick = AudioUtil.generateMonoTone(samplesPerTone, accent, amplitude, 0);

    // The remaining beats of each measure use the standard tone at a lesser amplitude.
    var standardClick = AudioUtil.generateMonoTone(samplesPerTone, standard, amplitude * 0.75f, 0);

    for (var measureCount = 0; measureCount < timing.getMeasures(); measureCount++) {

      for (var beatCount = 0; beatCount < timing.getBeats(); beatCount++) {

        // beatCount is always below getBeats, so the modulo is zero only on the first beat of each
        // measure, which gets the accent tone.
        if (beatCount % timing.getBeats() == 0) {
          recordClick(clickTone, accentClick);
        } else {
          recordClick(clickTone, standardClick);
        }

        recordSilence(clickTone, samplesBetweenTones);
      }
    }

    // Rewound so readers start at the first sample.
    clickTone.rewind();
    return clickTone;
  }

  private static void recordSilence(ByteBuffer clickTone, int samplesBetweenTones) {
    // Each silent sample is one putInt (four bytes). Writing stops once the buffer is full, so the
    // final beat can be cut short.
    for (int i = 0; i < samplesBetweenTones && clickTone.hasRemaining(); i++) {
      clickTone.putInt(SILENCE);
    }
  }

  private static void recordClick(ByteBuffer clickTone, ByteBuffer accentClick) {
    while (clickTone.hasRemaining() && accentClick.hasRemaining()) {
      clickTone.putInt(accentClick.getInt());
    }

    // The rewind lets the same tone buffer be copied again on the next beat.
    accentClick.rewind();
  }
}
