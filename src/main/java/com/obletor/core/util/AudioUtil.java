/*
 * Converts between 16-bit PCM bytes and int samples, synthesizes tones into direct ByteBuffers of
 * one float per sample, and turns musical timing into seconds and sample counts at a fixed 44.1
 * kHz. Every tone generator allocates through allocateAudioBuffer, writes floats clamped to [-1,
 * 1] by clip, and rewinds the buffer before returning it. Timing conversions go through the
 * private seconds formula or the pulse formula and end in a cast that truncates toward zero.
 */
package com.obletor.core.util;

import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.TimingDto;

import java.nio.ByteBuffer;

public class AudioUtil {

    public static final int SAMPLE_RATE = 44100;
    /**
     * Note positions are measure, beat and pulse, with 960 pulses per beat;
     * convertTimingToTotalPulses flattens them into one pulse count.
     */
    public static final int PPQN = 960; //Pulses per quarter note

    /**
     * Float copy of the rate so the divisions below are done in floating point rather than integer
     * arithmetic.
     */
    private static final float SAMPLE_RATE_FP = 44100f;

    private AudioUtil() {
    }

    /**
     * Reads bytes pos and pos + 1; the high byte keeps its sign through widening and the low byte
     * is masked so it adds no sign bits. Big-endian 0xFF, 0x80 gives -1 << 8 = -256, OR 0x80 =
     * -128; the result is always in -32768..32767.
     */
    public static int audioBytesTo16bit(byte[] audioBytes, int pos, boolean bigEndian) {
        int sample;
        if (bigEndian) {
            sample = audioBytes[pos];
            sample <<= 8;
            sample |= audioBytes[pos + 1] & 0x00FF;

        } else {
            sample = audioBytes[pos + 1];
            sample <<= 8;
            sample |= audioBytes[pos] & 0x00FF;
        }
        return sample;
    }

    /**
     * The cast truncates toward zero and only the low 16 bits are written, so the value must
     * already be scaled to the 16-bit range; a float in [-1, 1] becomes -1, 0 or 1.
     */
    public static void audio16bitToBytes(byte[] audioBytes, float sample, int pos, boolean bigEndian) {
        int sampleInt = (int) sample;
        if (bigEndian) {
            audioBytes[pos + 1] = (byte) sampleInt;
            audioBytes[pos] = (byte) (sampleInt >>> 8);

        } else {
            audioBytes[pos] = (byte) sampleInt;
            audioBytes[pos + 1] = (byte) (sampleInt >>> 8);
        }
    }

    /**
     * Only the low 16 bits survive: 40000 is written as 0x9C, 0x40 and reads back through
     * audioBytesTo16bit as -25536.
     */
    public static void audio16bitToBytes(byte[] audioBytes, int sample, int pos, boolean bigEndian) {
        if (bigEndian) {
            audioBytes[pos + 1] = (byte) sample;
            audioBytes[pos] = (byte) (sample >>> 8);

        } else {
            audioBytes[pos] = (byte) sample;
            audioBytes[pos + 1] = (byte) (sample >>> 8);
        }
    }

    /**
     * One interleaved stereo frame takes 4 bytes: left at pos, right at pos + 2.
     */
    public static void audio16bitStereoToBytes(byte[] audioBytes, float leftSample, float rightSample, int pos, boolean bigEndian) {
        audio16bitToBytes(audioBytes, leftSample, pos, bigEndian);
        audio16bitToBytes(audioBytes, rightSample, pos + 2, bigEndian);
    }

    /**
     * Consumes the buffer from its current position to its limit, 4 bytes per int and 2 output
     * bytes each, so audioBytes needs at least half the remaining byte count.
     */
    public static void audio16bitMonoIntsToBytes(ByteBuffer samples, byte[] audioBytes, boolean bigEndian) {
        int bufferPosition = 0;
        while (samples.hasRemaining()) {
            audio16bitToBytes(audioBytes, samples.getInt(), bufferPosition, bigEndian);
            bufferPosition += 2;
        }
    }

    public static void audio16bitMonoBytesToInts(byte[] intputBytes, int[] outputInts, boolean bigEndian) {
        // An odd trailing byte is ignored; outputInts must hold at least length / 2 entries.
        int frames = intputBytes.length / 2;
        for (int i = 0; i < frames; i++) {
            outputInts[i] = audioBytesTo16bit(intputBytes, i * 2, bigEndian);
        }
    }

    public static int audio16bitStereoBytesToInts(byte[] intputBytes, int[] leftInts, int[] rightInts, boolean bigEndian) {
        // Shifting right by 2 divides by the 4 bytes of a stereo frame, dropping 1 to 3 trailing
        // bytes; the frame count is returned so the caller knows how many slots were filled.
        int frames = intputBytes.length >> 2;
        for (int i = 0; i < frames; i++) {
            leftInts[i] = audioBytesTo16bit(intputBytes, i << 2, bigEndian);
            rightInts[i] = audioBytesTo16bit(intputBytes, (i << 2) + 2, bigEndian);
        }
        return frames;
    }

    public static ByteBuffer generateMonoTone(float duration, float frequency) {
        return generateMonoTone(duration, frequency, 1.0f);
    }

    public static ByteBuffer generateMonoTone(float duration, float frequency, float amplitude) {
        // Seconds become samples with truncation: 0.5 s gives 22050.
        int bufferSize = (int) (SAMPLE_RATE_FP * duration);
        return generateMonoTone(bufferSize, frequency, amplitude);
    }

    public static ByteBuffer generateMonoTone(int lengthInSamples, float frequency, float amplitude) {
        // End amplitude 0 makes the tone fade linearly to silence.
        return generateMonoTone(lengthInSamples, frequency, amplitude, 0f);
    }

    public static ByteBuffer generateMonoTone(int lengthInSamples, float frequency, float startAmp, float endAmp) {
        ByteBuffer toneBuffer = AudioUtil.allocateAudioBuffer(lengthInSamples);
        for (int sampleIndex = 0; sampleIndex < lengthInSamples; sampleIndex++) {
            // The envelope moves linearly from startAmp at index 0 toward endAmp, which it would
            // reach one sample past the end.
            float envelopeAmp = startAmp + ((float) sampleIndex / (float) lengthInSamples * (endAmp - startAmp));
            // Phase is 2π·i·f/44100, so a 441 Hz tone repeats every 100 samples.
            float sampleFloat = (float) Math.sin(2.0 * Math.PI * sampleIndex * frequency / SAMPLE_RATE_FP);
            sampleFloat *= envelopeAmp;
            sampleFloat = AudioUtil.clip(sampleFloat);
            toneBuffer.putFloat(sampleFloat);
        }
        // Without the rewind the position would sit at the end, leaving nothing for a reader to
        // get.
        toneBuffer.rewind();

        return toneBuffer;
    }

    public static ByteBuffer generateEnvelopedTone(int lengthInSamples, float frequency, float amp) {
        ByteBuffer toneBuffer = AudioUtil.allocateAudioBuffer(lengthInSamples);
        // The envelope rises from 0 to amp over the first half and falls back over the second;
        // with 1000 samples, index 750 gets amp × 0.5.
        int halfLength = lengthInSamples / 2;
        for (int sampleIndex = 0; sampleIndex < lengthInSamples; sampleIndex++) {
            float envelopeAmp;
            if(sampleIndex < halfLength) {
                float increaseFraction = (float) sampleIndex / halfLength;
                envelopeAmp = amp * increaseFraction;
            } else {
                float decreaseFraction = (float) (sampleIndex - halfLength) / halfLength;
                envelopeAmp = amp - (amp * decreaseFraction);
            }
            float frequencyFraction = (float) sampleIndex / lengthInSamples;
            // The frequency factor grows from 1 toward 2 across the buffer, so the pitch glides
            // upward.
            float envelopeFrequency = frequency * (1 + frequencyFraction);
            float sampleFloat = (float) Math.sin(2.0 * Math.PI * sampleIndex * envelopeFrequency / SAMPLE_RATE_FP);
            sampleFloat *= envelopeAmp;
            sampleFloat = AudioUtil.clip(sampleFloat);
            toneBuffer.putFloat(sampleFloat);
        }
        toneBuffer.rewind();

        return toneBuffer;
    }

    public static ByteBuffer generateMonoSquareWave(int lengthInSamples, float frequency, float amp) {
        ByteBuffer toneBuffer = AudioUtil.allocateAudioBuffer(lengthInSamples);
        for (int sampleIndex = 0; sampleIndex < lengthInSamples; sampleIndex++) {

            // Half a period in samples, truncated twice: 1000 Hz gives 44.1 → 44 → 22. Frequency
            // must be at most 22050 Hz, or this is 0 and the division below throws
            // ArithmeticException.
            int halfWaveLength = (int) (SAMPLE_RATE_FP / frequency) / 2;
            float sampleFloat;
            // Alternate sign every half wave
            if(((sampleIndex / halfWaveLength) % 2) == 0) {
                sampleFloat = amp;
            } else {
                sampleFloat = -1f * amp;
            }
            // Clipping only changes anything when amp lies outside [-1, 1].
            sampleFloat = AudioUtil.clip(sampleFloat);
            toneBuffer.putFloat(sampleFloat);
        }
        toneBuffer.rewind();

        return toneBuffer;
    }

    private static float clip(float sampleFloat) {
        sampleFloat = Math.min(sampleFloat, 1.0f);
        sampleFloat = Math.max(sampleFloat, -1.0f);
        return sampleFloat;
    }

    public static float convertTimingToTotalSeconds(TimingDto timing) {
        return convertTimingToTotalSeconds(timing.getTempo(), timing.getBeats(), timing.getMeasures());
    }

    public static int convertTimingToBodySampleLength(TimingDto timing) {
        // Body length counts only the measures, without lead-in or tail.
        float seconds = convertTimingToTotalSeconds(timing.getTempo(), timing.getBeats(), timing.getMeasures());
        return convertSecondsToSamples(seconds);
    }

    public static int convertTimingToTotalSampleLength(TimingDto timing) {
        // Lead-in and tail are added as whole measures to the body measures before conversion.
        int measures = timing.getMeasures() + timing.getLeadIn() + timing.getTail();
        int tempo = timing.getTempo();
        int beats = timing.getBeats();
        return convertTimingToTotalSampleLength(tempo, beats, measures);
    }

    public static int convertTimingToTotalSampleLength(int tempo, int beats, int measures) {
        float seconds = convertTimingToTotalSeconds(tempo, beats, measures);
        return convertSecondsToSamples(seconds);
    }

    public static int convertTimingToTotalPulses(int measurePosition, int beatPosition, int pulseOffset, int beatsPerMeasure) {
        // In 4/4, measure 2, beat 1, pulse 480 gives 2·4·960 + 960 + 480 = 9120 pulses.
        int measurePulses = measurePosition * beatsPerMeasure * PPQN;
        int beatPulses = beatPosition * PPQN;
        return measurePulses + beatPulses + pulseOffset;
    }

    public static int convertNotePositionToSamplePosition(int timingTempo, int timingBeats, int noteMeasure, int noteBeat, int notePulse) {
        float pulsePosition = convertTimingToTotalPulses(noteMeasure, noteBeat, notePulse, timingBeats);
        // 9120 pulses is 9.5 beats; at 120 bpm that is 2 beats per second and 22050 samples per
        // beat, giving sample 209475.
        float beatPosition = pulsePosition / PPQN;
        float beatsPerSecond = timingTempo / 60f;
        float samplesPerBeat = SAMPLE_RATE_FP / beatsPerSecond;
        int samplePosition = (int) (samplesPerBeat * beatPosition);
        return samplePosition;
    }

    public static int convertNoteStartPositionToSamplePosition(TimingDto timing, MidiNoteDto note) {
        return convertNotePositionToSamplePosition(timing.getTempo(), timing.getBeats(), note.getMeasure(), note.getBeat(), note.getStart());
    }

    public static int convertNoteEndPositionToSamplePosition(TimingDto timing, MidiNoteDto note) {
        // The end pulse can exceed 960; that works because pulses are summed linearly with measure
        // and beat.
        int endPosition = note.getStart() + note.getDuration();
        return convertNotePositionToSamplePosition(timing.getTempo(), timing.getBeats(), note.getMeasure(), note.getBeat(), endPosition);
    }

    public static int convertNoteDurationToSampleLength(TimingDto timing, MidiNoteDto note) {
        // 480 pulses at 120 bpm is 0.5 beats × 22050 = 11025 samples.
        float beatLength = note.getDuration() / (float) PPQN;
        float beatsPerSecond = timing.getTempo() / 60f;
        float samplesPerBeat = SAMPLE_RATE_FP / beatsPerSecond ;
        int sampleLength = (int) (samplesPerBeat * beatLength);
        return sampleLength;
    }

    private static float convertTimingToTotalSeconds(int tempo, int beats, int measures) {
        // measures × beats × 60 / tempo: 8 measures of 4 beats at 120 bpm gives 16 s.
        float seconds = (((float) measures * beats * 60f) / (float) tempo );
        return seconds;
    }

    public static float convertCapacityToSeconds(int bufferCapacity) {
        // Capacity assumes 2 bytes per sample and 2 channels, 176400 bytes per second; this is the
        // inverse of convertSecondsToCapacity.
        return bufferCapacity / (SAMPLE_RATE_FP *  2f * 2f);
    }

    public static int convertSecondsToCapacity(float seconds) {
        // Truncates to whole frames before multiplying, so the result is always a multiple of 4.
        return (int) (seconds * SAMPLE_RATE_FP) * 2 * 2;
    }

    public static int convertSecondsToSamples(float seconds) {
        return (int) (seconds * SAMPLE_RATE_FP);
    }

    public static float convertSamplesToSeconds(int totalSamples) {
        return totalSamples / SAMPLE_RATE_FP;
    }

    public static ByteBuffer[] allocateAudioBuffers(int numberOfChannels, int sampleLength) {
        ByteBuffer[] audioBuffers = new ByteBuffer[numberOfChannels];
        for(int i = 0; i < numberOfChannels; i++) {
            audioBuffers[i] = allocateAudioBuffer(sampleLength);
        }
        return audioBuffers;
    }

    public static ByteBuffer allocateAudioBuffer(int sampleLength) {
        // Four bytes per float sample; a fresh ByteBuffer is big-endian by default.
        return ByteBuffer.allocateDirect(sampleLength << 2);
    }

    public static short floatSampleToShort(float floatSample) {
        // Scales to the int range, clamps through a long, then keeps the top 16 bits: 0.5 gives
        // 16384, 1.0 clamps to 32767, and -1.0 gives -32768.
        long longSample = (long) (floatSample * Integer.MAX_VALUE);
        int sample;
        if (longSample > Integer.MAX_VALUE) {
            sample = Integer.MAX_VALUE;
        } else if (longSample < Integer.MIN_VALUE) {
            sample = Integer.MIN_VALUE;
        } else {
            sample = (int) longSample;
        }
        return (short) ((sample >> 16) & 0xffff);
    }
}
