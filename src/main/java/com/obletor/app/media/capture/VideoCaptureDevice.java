package com.obletor.app.media.capture;

import com.google.inject.Inject;
import com.obletor.app.media.jni.common.VideoDeviceInfo;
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
 * A wrapper for {@link MediaServices} that helps to capture video.
 */
public class VideoCaptureDevice implements Closeable {
    private final MediaServices videoServices;
    private final AVCodecContext videoCodecContext;
    private final AVFormatContext inputFormatContext;
    private final AVPacket inputPacket;
    private final AVFrame videoFrame;
    private final VideoDeviceInfo videoDevice;
    private final int sourceHeight;
    private final int sourceWidth;
    private final int sourceFormat;
    private final AVRational sourceFrameRate;

    private static final Logger LOG = LoggerFactory.getLogger(VideoCaptureDevice.class);

    /**
     * Starts at 0, so the first packet's delta equals its converted PTS.
     */
    private long prevPts = 0;
    private final TimestampSynchronizer timestampSynchronizer;

    @Inject
    public VideoCaptureDevice(VideoDeviceInfo videoDeviceInfo,
                              TimestampSynchronizer timestampSynchronizer,
                              MediaServices videoServices) {
        this.videoServices = videoServices;
        this.timestampSynchronizer = timestampSynchronizer;
        // Fall back to the first available device when none is given
        this.videoDevice = videoDeviceInfo != null
                ? videoDeviceInfo
                : this.videoServices.listVideoInputDevices().get(0);
        // The input is opened with the resolved device, so a null argument still opens the first
        // listed one.
        this.inputFormatContext = this.videoServices.openVideoInputDevice(this.videoDevice);
        this.videoCodecContext = this.videoServices.openVideoInputCodec(this.inputFormatContext);
        AVRational inputTimeBase = videoCodecContext.time_base();
        String codecName = videoServices.getCodecName(this.videoCodecContext.codec_id()).getString();
        LOG.info("Video capture opened device {} with codec={} and time base {}/{}",
                this.videoDevice.getName(), codecName, inputTimeBase.num(), inputTimeBase.den());

        // Size, format and frame rate are read once from the opened codec and never refreshed.
        this.sourceHeight = this.videoCodecContext.height();
        this.sourceWidth = this.videoCodecContext.width();
        this.sourceFormat = this.videoCodecContext.pix_fmt();
        this.sourceFrameRate = this.videoCodecContext.framerate();

        // The packet and frame are allocated once and reused by every captureFrame call.
        this.inputPacket = this.videoServices.allocatePacket();
        this.videoFrame = this.videoServices.allocateFrame();
    }

    /**
     * Perform actual capture of the video.
     *
     * @param videoEncoderCallback is a callback that would feed captured packets to a video encoder.
     * @return video capture response code (0 is expected)
     */
    public int captureFrame(Consumer<AVFrame> videoEncoderCallback) {
        int readFrameResult = this.videoServices.readFrame(inputFormatContext, inputPacket);
        if (readFrameResult == 0) {
            final AVRational timeBase = this.videoCodecContext.time_base();
            final long pts = this.inputPacket.pts();
            final long convertedPts = timestampSynchronizer.convertToStandardPts(pts);
            // Computed before prevPts is overwritten. It is only used for the debug log.
            final long deltaMicros = convertedPts - prevPts;
            // The packet PTS is replaced before sendPacket, so the decoder sees the converted
            // timestamp.
            this.inputPacket.pts(convertedPts);
            prevPts = convertedPts;

            // Sending a compressed packet to the video decoder (if needed).
            this.videoServices.sendPacket(this.videoCodecContext, inputPacket);
            // Reading available frame from the video decoder (if required).
            while (this.videoServices.receiveFrame(this.videoCodecContext, this.videoFrame) == 0) {
                logDebug(timeBase, convertedPts, deltaMicros);
                // Sending frame for further processing / encoding.
                videoEncoderCallback.accept(this.videoFrame);
                // The frame object is reused, so callbacks must not keep it after accept()
                // returns.
                this.videoServices.frameUnref(this.videoFrame);
            }
        }
        // This runs on every path, including a failed read, so the reused packet is empty on the
        // next call.
        this.videoServices.packetUnref(inputPacket);
        // Any non-zero result ends the CaptureRunner loop.
        return readFrameResult;
    }

    /**
     * @return a {@link VideoDeviceInfo} object associated with the video capture device.
     */
    public VideoDeviceInfo getVideoDevice() {
        return this.videoDevice;
    }

    /**
     * @return source video frame height set on the capture device.
     */
    public int getSourceHeight() {
        return this.sourceHeight;
    }

    /**
     * @return source video frame width set on the capture device.
     */
    public int getSourceWidth() {
        return this.sourceWidth;
    }

    /**
     * @return source format set on the capture device.
     */
    public int getSourceFormat() {
        return this.sourceFormat;
    }

    /**
     * @return video frame rate set on the capture device.
     */
    public AVRational getSourceFrameRate() {
        return this.sourceFrameRate;
    }

    /**
     * Close all underlying IO context.
     */
    @Override
    public void close() {
        this.videoServices.closeInput(inputFormatContext);
        this.videoServices.closeCodec(videoCodecContext);
        this.videoServices.freePacket(inputPacket);
        this.videoServices.freeFrame(videoFrame);
    }

    private void logDebug(final AVRational timeBase,
                          final long convertedPts,
                          final long deltaMicros) {
        if (LOG.isDebugEnabled()) {
            // String.format runs only inside the debug check, so formatting costs nothing when
            // debug is off.
            LOG.debug(String.format("video capture packet.pts=%d deltaMillis=%d "
                                    + "time_base=%d/%d frame.pts=%d",
                            convertedPts, deltaMicros,
                            timeBase.num(), timeBase.den(),
                            videoFrame.pts()));
        }
    }
}
