/*
 * Stand-in for the maker's native FluidSynth binding FluidSynthNative, which is not available.
 *
 * A small synth in plain Java: it loads no soundfont, and plays each note as a decaying sine tone
 * at the note's pitch (released faster after its note-off), at 44100 Hz, the same on both outputs.
 */
package com.audiozirrus.javacpp.media.synth;

import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.avutil;

public class FluidSynthNative {

    static {
        // JavaCPP 1.4.4 keeps its Pointer natives in the JNI libraries of its presets.
        Loader.load(avutil.class);
    }

    private static final int FLUID_OK = 0;
    private static final int FLUID_FAILED = -1;
    private static final int ALL_CHANNELS = -1;
    private static final int SOUND_FONT_ID = 1;
    private static final double SAMPLE_RATE = 44100;
    private static final double DECAY_SECONDS = 0.3;
    private static final double RELEASE_SECONDS = 0.05;
    private static final double VOICE_LEVEL = 0.3;
    private static final double SILENT_LEVEL = 1e-4;
    private static final int MAX_VOICES = 64;

    public static class fluid_settings_t {
    }

    public static class fluid_synth_t {
        private final List<Voice> voices = new ArrayList<>();
        private float gain = 0.2f;
    }

    private static class Voice {
        private static final double DECAY = Math.exp(-1 / (DECAY_SECONDS * SAMPLE_RATE));
        private static final double RELEASE = Math.exp(-1 / (RELEASE_SECONDS * SAMPLE_RATE));

        private final int channel;
        private final int key;
        private final double phaseStep;
        private double phase;
        private double level;
        private double decay = DECAY;

        Voice(int channel, int key, int velocity) {
            this.channel = channel;
            this.key = key;
            this.phaseStep = 2 * Math.PI * 440 * Math.pow(2, (key - 69) / 12.0) / SAMPLE_RATE;
            this.level = velocity / 127.0 * VOICE_LEVEL;
        }

        double nextSample() {
            double sample = level * Math.sin(phase);
            phase = (phase + phaseStep) % (2 * Math.PI);
            level *= decay;
            return sample;
        }

        void release() {
            decay = RELEASE;
        }

        boolean plays(int channel) {
            return channel == ALL_CHANNELS || this.channel == channel;
        }
    }

    public fluid_settings_t new_fluid_settings() {
        return new fluid_settings_t();
    }

    /**
     * Ignores the settings, so the sample rate stays at 44100 Hz and polyphony at 64 voices, where
     * FluidSynth reads both from the settings.
     */
    public fluid_synth_t new_fluid_synth(fluid_settings_t settings) {
        return new fluid_synth_t();
    }

    /**
     * Loads no soundfont: every note is played as a sine tone.
     */
    public int fluid_synth_sfload(fluid_synth_t synth, String filename, int resetPresets) {
        // Returns the id for any filename, even one that cannot be read, where FluidSynth returns
        // FLUID_FAILED.
        return SOUND_FONT_ID;
    }

    public int fluid_synth_program_select(fluid_synth_t synth, int channel, int soundFontId, int bank, int preset) {
        // Only the font id is checked, where FluidSynth also fails on a channel out of range or a
        // missing bank and preset.
        return soundFontId == SOUND_FONT_ID ? FLUID_OK : FLUID_FAILED;
    }

    public void fluid_synth_set_gain(fluid_synth_t synth, float gain) {
        synchronized (synth) {
            // Stored as given, without the clamp to the range 0 to 10 that FluidSynth applies.
            synth.gain = gain;
        }
    }

    public int fluid_synth_noteon(fluid_synth_t synth, int channel, int key, int velocity) {
        if (key < 0 || key > 127 || velocity < 0 || velocity > 127) {
            return FLUID_FAILED;
        }
        if (velocity == 0) {
            return fluid_synth_noteoff(synth, channel, key);
        }
        synchronized (synth) {
            // The oldest voice is dropped when all are in use, where FluidSynth steals the voice
            // of lowest priority instead.
            if (synth.voices.size() == MAX_VOICES) {
                synth.voices.remove(0);
            }
            synth.voices.add(new Voice(channel, key, velocity));
        }
        return FLUID_OK;
    }

    public int fluid_synth_noteoff(fluid_synth_t synth, int channel, int key) {
        synchronized (synth) {
            synth.voices.stream()
                    .filter(voice -> voice.plays(channel) && voice.key == key)
                    .forEach(Voice::release);
        }
        return FLUID_OK;
    }

    public int fluid_synth_all_notes_off(fluid_synth_t synth, int channel) {
        synchronized (synth) {
            synth.voices.stream()
                    .filter(voice -> voice.plays(channel))
                    .forEach(Voice::release);
        }
        return FLUID_OK;
    }

    public int fluid_synth_all_sounds_off(fluid_synth_t synth, int channel) {
        synchronized (synth) {
            synth.voices.removeIf(voice -> voice.plays(channel));
        }
        return FLUID_OK;
    }

    /**
     * Renders exactly {@code length} frames as 32-bit floats, writing frame i at float index
     * {@code offset + i * increment} of each output.
     */
    public int fluid_synth_write_float(fluid_synth_t synth, int length,
                                       Pointer leftOut, int leftOffset, int leftIncrement,
                                       Pointer rightOut, int rightOffset, int rightIncrement) {
        BytePointer left = new BytePointer(leftOut);
        BytePointer right = new BytePointer(rightOut);
        synchronized (synth) {
            for (int i = 0; i < length; i++) {
                double sample = 0;
                for (Voice voice : synth.voices) {
                    sample += voice.nextSample();
                }
                float value = (float) (sample * synth.gain);
                left.putFloat(Float.BYTES * (leftOffset + (long) i * leftIncrement), value);
                right.putFloat(Float.BYTES * (rightOffset + (long) i * rightIncrement), value);
            }
            synth.voices.removeIf(voice -> voice.level < SILENT_LEVEL);
        }
        return FLUID_OK;
    }
}
