/*
 * Wraps a FluidSynth instance that turns note-on and note-off events into stereo float audio. The
 * constructor creates the settings and the synth, loads a SoundFont from a relative path and
 * selects a program on channel 0, the only channel that receives events. generateAudio applies the
 * events and then renders the requested number of frames into two reused native buffers.
 * clearSynthAudio stops all notes and sounds, then renders a long block into a scratch buffer to
 * run the synth forward past any remaining sound.
 */
package com.obletor.app.audio.midi;

import com.audiozirrus.javacpp.media.midi.MidiEvent;
import com.audiozirrus.javacpp.media.synth.FluidSynthNative;
import com.google.inject.Inject;
import com.obletor.core.dto.project.MidiNoteDto;

import java.nio.FloatBuffer;
import java.util.List;

import org.bytedeco.javacpp.BytePointer;

public class SynthInstrument {

    /**
     * Frame count rendered and discarded by clearSynthAudio. drainBuffer holds this many floats.
     */
    private static final int DRAIN_BUFFER_LENGTH = 44100;
    private static final int BYTES_PER_SAMPLE = Float.BYTES;
    private static final int CHANNEL = 0;
    private static final int BANK_NUM = 128;
    private static final int DRUMS = 0;

    private final FluidSynthNative fluidSynthNative;
    private final FluidSynthNative.fluid_settings_t settings;
    private final FluidSynthNative.fluid_synth_t synth;
    private final BytePointer drainBuffer;
    /**
     * Reused across calls and reallocated only when bufferSize changes.
     */
    private BytePointer midiAudioBufferLeft;
    private BytePointer midiAudioBufferRight;

    @Inject
    public SynthInstrument(FluidSynthNative fluidSynthNative) {
        this.fluidSynthNative = fluidSynthNative;
        this.settings = fluidSynthNative.new_fluid_settings();
        this.synth = fluidSynthNative.new_fluid_synth(settings);
        this.drainBuffer = new BytePointer((long) BYTES_PER_SAMPLE * DRAIN_BUFFER_LENGTH);

        int soundFontId = fluidSynthNative.fluid_synth_sfload(synth, "synth/FluidR3_GM.sf2", 1);
        // BANK_NUM and DRUMS are passed as the bank and preset numbers for CHANNEL.
        fluidSynthNative.fluid_synth_program_select(synth, CHANNEL, soundFontId, BANK_NUM, DRUMS);
        fluidSynthNative.fluid_synth_set_gain(synth, 1.0f);
    }

    public FloatBuffer[] generateAudio(List<MidiEvent> notesAtPosition, int bufferSize) {
        FloatBuffer[] buffers = new FloatBuffer[2];
        for (MidiEvent event : notesAtPosition) {
            MidiNoteDto midiNote = event.getMidiNote();
            // Event types other than NOTE_ON and NOTE_OFF fall through with no effect.
            switch (event.getType()) {
                case NOTE_ON:
                    fluidSynthNative.fluid_synth_noteon(synth, CHANNEL, midiNote.getKey(), midiNote.getVelocity());
                    break;
                case NOTE_OFF:
                    fluidSynthNative.fluid_synth_noteoff(synth, CHANNEL, midiNote.getKey());
                    break;
            }
        }

        // Events are applied before rendering, so a note started here is already heard in this
        // buffer.
        midiAudioBufferLeft = ensureBufferSize(midiAudioBufferLeft, bufferSize);
        midiAudioBufferRight = ensureBufferSize(midiAudioBufferRight, bufferSize);
        // An offset of 0 and an increment of 1 write each channel contiguously into its own buffer
        // instead of interleaving them.
        fluidSynthNative.fluid_synth_write_float(synth,
                bufferSize,
                midiAudioBufferLeft,
                0,
                1,
                midiAudioBufferRight,
                0,
                1);
        // The returned buffers view native memory that the next call overwrites, and frees if
        // bufferSize changes, so callers must read them before calling again.
        buffers[0] = midiAudioBufferLeft.position(0)
                .limit(bufferSize * BYTES_PER_SAMPLE)
                .asByteBuffer()
                .asFloatBuffer();
        buffers[1] = midiAudioBufferRight.position(0)
                .limit(bufferSize * BYTES_PER_SAMPLE)
                .asByteBuffer()
                .asFloatBuffer();
        return buffers;
    }

    private BytePointer ensureBufferSize(BytePointer midiAudioBuffer, int bufferSize) {
        // Capacity is counted in bytes, so 512 frames need 2048. Any change in size, larger or
        // smaller, closes the old pointer and allocates a new one.
        if (midiAudioBuffer == null || midiAudioBuffer.capacity() != bufferSize * BYTES_PER_SAMPLE) {
            if (midiAudioBuffer != null) {
                midiAudioBuffer.close();
            }
            midiAudioBuffer = new BytePointer(bufferSize * BYTES_PER_SAMPLE);
        }
        return midiAudioBuffer;
    }

    public void clearSynthAudio() {
        // Channel -1 addresses every channel.
        fluidSynthNative.fluid_synth_all_notes_off(synth, -1);
        fluidSynthNative.fluid_synth_all_sounds_off(synth, -1);
        // Left and right share drainBuffer because the output is thrown away.
        fluidSynthNative.fluid_synth_write_float(synth,
                DRAIN_BUFFER_LENGTH,
                drainBuffer,
                0,
                1,
                drainBuffer,
                0,
                1);
    }
}
