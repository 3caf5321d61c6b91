/*
 * Renders the arrangement in 256-sample blocks and converts each left and right float to a signed
 * 16-bit value. The pairs are stored interleaved in a byte array, which is written as a 44.1 kHz
 * stereo WAV through AudioSystemUtil.
 */
package com.obletor.app.audio.export;

import com.google.inject.Inject;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.common.ChannelMapper;
import com.obletor.app.audio.sequencer.Looper;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.core.util.AudioUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

import lombok.extern.slf4j.Slf4j;

/**
 * Exporter that exports to a wav file.
 */
@Slf4j
public class WaveExportProcessor extends AbstractExportProcessor {

    private final AudioSystemUtil audioSystemUtil;

    @Inject
    public WaveExportProcessor(final ExportSequencer exportSequencer,
                              final Looper looper,
                              final RunState runState,
                              final AudioConfiguration audioConfiguration,
                              final ChannelMapper channelMapper,
                              final AudioDriver audioDriver,
                              final AudioSystemUtil audioSystemUtil) {
        super(exportSequencer, looper, runState, audioConfiguration, channelMapper, audioDriver);
        this.audioSystemUtil = audioSystemUtil;
    }

    @Override
    public void exportToFile(final File dest) {
        int exportLength = exportSequencer.getExportLength();

        // Four bytes per frame, so 2900 samples need 11,600 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(exportLength << 2);  //left and right 16 bit.

        for (int samplePosition = 0; samplePosition < exportLength; samplePosition++) {
            // The looper runs at every multiple of 256; sample 300 reads index 44 of the second
            // block.
            int bufferPosition = samplePosition % BUFFER_SIZE_IN_SAMPLES;
            if (bufferPosition == 0) {
                looper.processAudio(NO_INPUTS, outputNames);
            }
            // ByteBuffer writes big-endian by default, matching the big-endian flag in the format
            // below.
            byteBuffer.putShort(AudioUtil.floatSampleToShort(mixOutputs.getLeftMix()[bufferPosition]));
            byteBuffer.putShort(AudioUtil.floatSampleToShort(mixOutputs.getRightMix()[bufferPosition]));
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(byteBuffer.array());
        // Frame size 4 is two channels of two bytes each, and exportLength is passed as the frame
        // count.
        AudioFormat wav = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44_100F, 16, 2, 4, 44_100f, true);
        audioSystemUtil.writeAudioFile(bis, dest, wav, exportLength, AudioFileFormat.Type.WAVE);
    }
}
