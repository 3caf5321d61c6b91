/*
 * Computes a metronome signal sample by sample instead of storing it. An accent tone plays at the
 * start of each measure and a standard tone at the start of the other beats. Both tones are read
 * from prebuilt float byte buffers. Positions outside the timing's total length are silent. The
 * level is only stored here and is not applied.
 */
package com.obletor.app.audio.click;

import com.obletor.app.audio.common.ClickOutputBuffer;
import com.obletor.core.dto.project.TimingDto;
import com.obletor.core.util.AudioUtil;

import java.nio.ByteBuffer;

public class ClickToneAudioBuffer implements ClickOutputBuffer {
    private final ByteBuffer accentClick;
    private final ByteBuffer standardClick;

    private int capacity;
    private int samplesPerBeat;
    private int samplesPerMeasure;
    private int level;

    public ClickToneAudioBuffer(ByteBuffer accentClick, ByteBuffer standardClick, TimingDto timing) {
        this.accentClick = accentClick;
        this.standardClick = standardClick;
        setTiming(timing);
    }

    private void setTiming(TimingDto timing) {
        // Total sample length of the part; getSample returns silence outside 0 to capacity.
        capacity = AudioUtil.convertTimingToTotalSampleLength(timing);
        // 44,100 samples/sec * 60 sec
        samplesPerBeat = 2646000 / timing.getTempo();
        samplesPerMeasure = samplesPerBeat * timing.getBeats();
    }

    @Override
    public boolean hasAudio() {
        return true;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public float getSample(int position) {
        if (position < 0 || position >= capacity)
            return 0f;
        float sample = 0f;
        int measurePosition = position % samplesPerMeasure;
        // The accent takes precedence at each measure start; with an 1837-sample tone (7348
        // bytes), measure offsets 0 to 1836 read the accent.
        if (measurePosition << 2 < accentClick.capacity())
            sample = accentClick.getFloat(measurePosition << 2);
        else {
            // Elsewhere the standard tone covers the first samples of each beat, so it is heard on
            // the beats that follow the accent.
            int beatPosition = position % samplesPerBeat;
            if (beatPosition << 2 < standardClick.capacity())
                sample = standardClick.getFloat(beatPosition << 2);
        }
        return sample;
    }
}
