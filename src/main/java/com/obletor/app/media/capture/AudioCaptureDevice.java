/*
 * Reads packets from one audio input device, rewrites their timestamps, decodes them and passes
 * each decoded frame to a caller's callback. The constructor opens the device and its decoder
 * through the given MediaServices and allocates one packet and one frame, which every captureFrame
 * call reuses; close releases all four. Timestamps go through the TimestampSynchronizer, which is
 * also handed to the decoder setup. The last converted value is kept so the debug logs can show
 * the gap between packets.
 */
package com.obletor.app.media.capture;

import com.google.inject.Inject;
import com.obletor.app.media.jni.common.AudioDeviceInfo;
import com.obletor.app.media.services.MediaServices;
import com.obletor.app.media.services.TimestampSynchronizer;

import java.io.Closeable;
import java.util.function.Consumer;

import org.bytedeco.javacpp.avcodec.AVCodecContext;
import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avformat.AVFormatContext;
import org.bytedeco.javacpp.avutil.AVFrame;
import org.bytedeco.javacpp.avutil.AVRational;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A wrapper for {@link MediaServices} that helps to capture audio.
 */
public class AudioCaptureDevice implements Closeable {
    private final MediaServices mediaServices;
    private final TimestampSynchronizer timestampSynchronizer;
    private final AVFormatContext inputFormatContext;
    private final AVCodecContext inputCodecContext;
    private final AVPacket inputPacket;
    private final AVFrame inputFrame;
    /**
     * Last converted timestamp; it starts at 0, so the first delta logged equals the first
     * converted timestamp.
     */
    private long prevPts;

    private static final Logger LOG = LoggerFactory.getLogger(AudioCaptureDevice.class);

    @Inject
    public AudioCaptureDevice(AudioDeviceInfo audioDeviceInfo,
                              TimestampSynchronizer timestampSynchronizer,
                              MediaServices mediaServices) {
        this.mediaServices = mediaServices;
        this.timestampSynchronizer = timestampSynchronizer;
        // The device must be opened before its codec, since the codec is set up from this format
        // context.
        this.inputFormatContext = mediaServices.openAudioInputDevice(audioDeviceInfo);
        this.inputCodecContext = mediaServices.openAudioInputCodec(inputFormatContext,
                timestampSynchronizer);
        String codecName = mediaServices.getCodecName(inputCodecContext.codec_id()).getString();
        AVRational inputTimeBase = inputCodecContext.time_base();
        LOG.info("Audio capture opened device {} with codec={} and time base {}/{}",
                audioDeviceInfo.getName(), codecName, inputTimeBase.num(), inputTimeBase.den());
        // The packet and frame are allocated once here and reused by every captureFrame call, so
        // captureFrame calls must not overlap.
        this.inputPacket = mediaServices.allocatePacket();
        this.inputFrame = mediaServices.allocateFrame();
    }

    /**
     * @return audio input codec context.
     */
    public AVCodecContext getInputCodecContext() {
        return this.inputCodecContext;
    }

    /**
     * Perform actual capture of the audio, send captured packets to an audio encoder.
     *
     * @param micFrameConsumer the callback that would feed microphone audio data to the encoder.
     * @return audio capture response code (0 is expected)
     */
    public int captureFrame(Consumer<AVFrame> micFrameConsumer) {
        // A nonzero result skips decoding but still unrefs the packet below and is returned as is;
        // the loop in CaptureRunner stops on any nonzero value.
        int readFrameResult = mediaServices.readFrame(inputFormatContext, inputPacket);
        if (readFrameResult == 0) {
            final AVRational timeBase = inputCodecContext.time_base();
            final long pts = this.inputPacket.pts();
            final long convertedPts = timestampSynchronizer.convertToStandardPts(pts);
            final long deltaMicros = convertedPts - prevPts;
            // The decoder receives the converted timestamp in the packet rather than the device's
            // own value.
            this.inputPacket.pts(convertedPts);
            LOG.debug("Audio PTS converted {} => {} delta={}", pts, convertedPts, deltaMicros);

            // This must run before prevPts is updated on the next line, or the delta it logs would
            // always be zero.
            logAudioCapture(timeBase, convertedPts);
            prevPts = convertedPts;
            // Sending compressed packet to the audio decoder
            mediaServices.sendPacket(inputCodecContext, inputPacket);
            // Reading available frame from the audio decoder
            while (mediaServices.receiveFrame(inputCodecContext, inputFrame) == 0) {
                // Sending uncompressed data to the frame consumer
                micFrameConsumer.accept(inputFrame);
                // The frame is unreferenced right after the callback, so a consumer that needs the
                // data later must copy it during accept.
                mediaServices.frameUnref(inputFrame);
            }
        }
        mediaServices.packetUnref(inputPacket);
        return readFrameResult;
    }

    private void logAudioCapture(final AVRational timeBase, long convertedPts) {
        if (LOG.isDebugEnabled()) {
            long deltaMicros = convertedPts - prevPts;
            LOG.debug("audio capture pts={} deltaMillis={} time_base={}/{}", convertedPts, deltaMicros,
                        timeBase.num(), timeBase.den());
        }
    }

    /**
     * Close all underlying audio device IO resources.
     */
    @Override
    public void close() {
        this.mediaServices.closeInput(inputFormatContext);
        this.mediaServices.closeCodec(inputCodecContext);
        this.mediaServices.freePacket(inputPacket);
        this.mediaServices.freeFrame(inputFrame);
    }
}
