/*
 * Renders the arrangement into two float buffers and encodes them to an MP3 file through an FFmpeg
 * encoder. exportToFile first fills the buffers by calling the looper once per 256-sample block,
 * then opens the encoder and reads its frame size. It feeds one reused frame at a time,
 * interleaving left and right samples and padding the last frame with silence. Each packet
 * produced is written to dest through a PacketWriter.
 */
package com.obletor.app.audio.export;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.common.ChannelMapper;
import com.obletor.app.audio.sequencer.Looper;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.media.codec.AudioCodecConfig;
import com.obletor.app.media.codec.AudioEncoder;
import com.obletor.app.media.codec.CodecInjectory;
import com.obletor.app.media.libav.AvUtilLib;
import com.obletor.app.media.util.PacketWriter;
import com.obletor.app.media.util.PacketWriterInjectory;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.ArrangementStep;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;

/**
 * Exporter that encodes the mix to an MP3 file through the FFmpeg encoder.
 */
@Slf4j
public class Mp3ExportProcessor extends AbstractExportProcessor {

    /**
     * These hide the inherited constants with the same values, so blocks stay aligned with the 256
     * set in the base constructor.
     */
    private static final int BUFFER_SIZE_IN_SAMPLES = 256;
    private static final int SAMPLE_RATE = 44_100;
    private static final Set<String> NO_INPUTS = Set.of();

    private final CodecInjectory audioCodecInjectory;
    private final PacketWriterInjectory packetWriterInjectory;
    private final AvUtilLib avUtilLib;

    @Inject
    public Mp3ExportProcessor(final ExportSequencer exportSequencer,
                              final Looper looper,
                              final RunState runState,
                              final AudioConfiguration audioConfiguration,
                              final ChannelMapper channelMapper,
                              final AudioDriver audioDriver,
                              final CodecInjectory audioCodecInjectory,
                              final PacketWriterInjectory packetWriterInjectory,
                              final AvUtilLib avUtilLib) {
        super(exportSequencer, looper, runState, audioConfiguration, channelMapper, audioDriver);
        this.audioCodecInjectory = audioCodecInjectory;
        this.packetWriterInjectory = packetWriterInjectory;
        this.avUtilLib = avUtilLib;
    }

    @Override
    public void setArrangement(final Arrangement<? extends ArrangementStep> arrangement) {
        exportSequencer.setArrangement(arrangement);
    }

    @Override
    public void exportToFile(final File dest) {
        int exportLength = exportSequencer.getExportLength();

        // Four bytes per float per channel: 44,100 samples take 176,400 bytes in each buffer.
        FloatBuffer leftBuffer = ByteBuffer.allocate(exportLength * 4).asFloatBuffer();
        FloatBuffer rightBuffer = ByteBuffer.allocate(exportLength * 4).asFloatBuffer();

        for (int samplePosition = 0; samplePosition < exportLength; samplePosition++) {
            // The looper is called at positions 0, 256, 512 and so on; position 300 reads index 44
            // of the second block.
            int bufferPosition = samplePosition % BUFFER_SIZE_IN_SAMPLES;
            if (bufferPosition == 0) {
                looper.processAudio(NO_INPUTS, outputNames);
            }
            leftBuffer.put(mixOutputs.getLeftMix()[bufferPosition]);
            rightBuffer.put(mixOutputs.getRightMix()[bufferPosition]);
        }
        // Flip sets the limit to the samples written and the position to 0, so remaining() below
        // counts samples still to encode.
        leftBuffer.flip();
        rightBuffer.flip();

        //MP3 codec, stereo layout, packed float input and planar float output.
        AudioCodecConfig encoderConfig = AudioCodecConfig.builder()
                .codecId(86017)
                .inputChannels(2)
                .inputChannelLayout(3L)
                .inputSampleFormat(3)
                .inputSampleRate(SAMPLE_RATE)
                .outputSampleRate(SAMPLE_RATE)
                .outputChannelLayout(3L)
                .outputSampleFormat(8)
                .outputBitRate(64_000)
                .outputChannels(2)
                .outputFrameSize(1024)
                .build();
        AudioEncoder audioEncoder = audioCodecInjectory.createAudioEncoder(encoderConfig);
        audioEncoder.open();

        avcodec.AVCodecContext encoderContext = audioEncoder.getEncoderContext();
        // Taken from the opened encoder context, not from the configured frame size, and used as
        // the samples per frame below.
        int frameSize = encoderContext.frame_size();

        //interleave the L and R channels.
        try (PacketWriter output = packetWriterInjectory.createPacketWriter(dest)) {
            avutil.AVFrame frame = avUtilLib.allocateFrame();
            frame.nb_samples(frameSize);
            frame.format(3);
            frame.channel_layout(3L);
            frame.sample_rate(SAMPLE_RATE);
            // The frame's sample count, format and layout must be set before this buffer
            // allocation, which sizes the data from them; the same frame is reused for every
            // chunk.
            avUtilLib.getFrameBuffer(frame, 0);

            // Right is read in step with left, so the left buffer's remaining count governs both.
            while (leftBuffer.remaining() > 0) {
                int audioSize = Math.min(leftBuffer.remaining(), frameSize);
                BytePointer planeData = frame.data(0);

                for (int i = 0; i < audioSize; i++) {
                    // Each stereo sample takes 8 bytes in plane 0: sample 3 writes left at byte 24
                    // and right at byte 28.
                    long framePosition = i * 2L * 4L;
                    planeData.putFloat(framePosition, leftBuffer.get());
                    planeData.putFloat(framePosition + 4, rightBuffer.get());
                }

                // With a frame size of 1024, 2900 samples go out as 1024, 1024 and 852, and the
                // last frame gets 172 zero samples.
                for (int i = audioSize; i < frameSize; i++) {
                    long framePosition = i * 2L * 4L;
                    planeData.putFloat(framePosition, 0);
                    planeData.putFloat(framePosition + 4, 0);
                }
                // Each packet the encoder hands back for this frame is passed to the writer's
                // write method.
                audioEncoder.encodeAudio(frame, output::write);
            }
        } catch (FileNotFoundException fnfe) {
            log.error("Failed to open file.", fnfe);
            throw new UncheckedIOException(fnfe);
        }
    }

    @Override
    @VisibleForTesting
    public void processAudio() {
        looper.processAudio(NO_INPUTS, outputNames);
    }

    @Override
    @VisibleForTesting
    public MixOutputs getMixOutputs() {
        return mixOutputs;
    }

}
