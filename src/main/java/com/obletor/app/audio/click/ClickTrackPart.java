/*
 * Builds the per-channel click and count-off buffers for one part. It stays bound to the part's
 * timing and the count-off measure count, and rebuilds all four buffers when either changes. The
 * left and right channels get different pitches, and the count-off tones sit an octave above the
 * main ones. The tone data is generated once and shared by every instance.
 */
package com.obletor.app.audio.click;

import com.obletor.app.audio.common.ClickOutputBuffer;
import com.obletor.core.dto.project.TimingDto;
import com.obletor.core.util.AudioUtil;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

public class ClickTrackPart {
    /**
     * Accent clicks are louder than standard ones: .25 against .1875.
     */
    private static final float ACCENT_AMP = .25f;
    private static final float STANDARD_AMP = .1875f;

    // ~1/24 sec @ 44,100 samp/sec
    private static final int LENGTH_IN_SAMPLES = 1837;

    /**
     * Shared by every ClickToneAudioBuffer; those buffers read with absolute gets, which leave the
     * shared position untouched.
     */
    private static final ByteBuffer ACCENT_LEFT = AudioUtil.generateMonoTone(LENGTH_IN_SAMPLES, 440f, ACCENT_AMP, 0f);
    private static final ByteBuffer STANDARD_LEFT = AudioUtil.generateMonoTone(LENGTH_IN_SAMPLES, 329.63f, STANDARD_AMP, 0f);
    /**
     * The right channel plays an octave above the left: 880 against 440, and 659.26 against
     * 329.63.
     */
    private static final ByteBuffer ACCENT_RIGHT = AudioUtil.generateMonoTone(LENGTH_IN_SAMPLES, 880f, ACCENT_AMP, 0f);
    private static final ByteBuffer STANDARD_RIGHT = AudioUtil.generateMonoTone(LENGTH_IN_SAMPLES, 659.26f, STANDARD_AMP, 0f);

    /**
     * Count-off tones are an octave above the matching main tones; for example, the left accent is
     * 880 against 440.
     */
    private static final ByteBuffer COUNT_OFF_ACCENT_LEFT = AudioUtil.generateMonoTone(LENGTH_IN_SAMPLES, 880f, ACCENT_AMP, 0f);
    private static final ByteBuffer COUNT_OFF_STANDARD_LEFT = AudioUtil.generateMonoTone(LENGTH_IN_SAMPLES, 659.26f, STANDARD_AMP, 0f);
    private static final ByteBuffer COUNT_OFF_ACCENT_RIGHT = AudioUtil.generateMonoTone(LENGTH_IN_SAMPLES, 1760f, ACCENT_AMP, 0f);
    private static final ByteBuffer COUNT_OFF_STANDARD_RIGHT = AudioUtil.generateMonoTone(LENGTH_IN_SAMPLES, 1318.52f, STANDARD_AMP, 0f);

    private final Map<String, ClickToneAudioBuffer> clickToneAudioBuffers = new ConcurrentHashMap<>();
    private final Map<String, ClickToneAudioBuffer> countOffAudioBuffers = new ConcurrentHashMap<>();
    /**
     * Bound to the part's timing, so it follows every change made there.
     */
    private final ObjectProperty<TimingDto> clickTrackTimingProperty = new SimpleObjectProperty<>();
    private final IntegerProperty countOffMeasures = new SimpleIntegerProperty();
    /**
     * Count-off timing derived from the part timing, reset on each rebuild.
     */
    private final ObjectProperty<TimingDto> countOffTimingProperty = new SimpleObjectProperty<>();
    /**
     * Used as map keys, so they must not be null, since ConcurrentHashMap rejects null keys. If
     * both names are equal, the right buffers overwrite the left ones.
     */
    private final String leftChannel;
    private final String rightChannel;

    public ClickTrackPart(ReadOnlyObjectProperty<TimingDto> timingProperty, ReadOnlyIntegerProperty countOffMeasures, String leftChannel, String rightChannel) {
        this.clickTrackTimingProperty.bind(timingProperty);
        this.countOffMeasures.bind(countOffMeasures);
        this.leftChannel = leftChannel;
        this.rightChannel = rightChannel;
        // Listeners fire only on changes, so the explicit call below builds the first set of
        // buffers.
        clickTrackTimingProperty.addListener((ob, ov, nv) -> configureAudioBuffers());
        this.countOffMeasures.addListener((ob, ov, nv) -> configureAudioBuffers());
        configureAudioBuffers();
    }

    private void configureAudioBuffers() {
        TimingDto partTiming = clickTrackTimingProperty.get();
        // Keeps the part's tempo and meter but uses only the count-off measure count, with no
        // lead-in or tail.
        TimingDto countOffTiming = partTiming.toBuilder().measures(countOffMeasures.get()).leadIn(0).tail(0).build();
        countOffTimingProperty.set(countOffTiming);
        // Each put replaces the previous buffer for that channel; a buffer fetched before a
        // rebuild keeps the old timing.
        clickToneAudioBuffers.put(leftChannel, new ClickToneAudioBuffer(ACCENT_LEFT, STANDARD_LEFT, clickTrackTimingProperty.get()));
        clickToneAudioBuffers.put(rightChannel, new ClickToneAudioBuffer(ACCENT_RIGHT, STANDARD_RIGHT, clickTrackTimingProperty.get()));
        countOffAudioBuffers.put(leftChannel, new ClickToneAudioBuffer(COUNT_OFF_ACCENT_LEFT, COUNT_OFF_STANDARD_LEFT, countOffTimingProperty.get()));
        countOffAudioBuffers.put(rightChannel, new ClickToneAudioBuffer(COUNT_OFF_ACCENT_RIGHT, COUNT_OFF_STANDARD_RIGHT, countOffTimingProperty.get()));
    }

    /**
     * Returns null for any name other than the left and right channels.
     */
    public ClickOutputBuffer getClickToneAudioBuffer(String outputChannel) {
        return clickToneAudioBuffers.get(outputChannel);
    }

    public ClickOutputBuffer getCountOffAudioBuffer(String outputChannel) {
        return countOffAudioBuffers.get(outputChannel);
    }
}
