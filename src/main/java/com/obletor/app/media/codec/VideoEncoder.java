package com.obletor.app.media.codec;

import com.obletor.app.media.libav.AvCodecLib;
import com.obletor.app.media.libav.AvUtilLib;
import com.obletor.app.media.util.ConvertFormatConfig;
import com.obletor.app.media.util.VideoFormatConverter;
import com.obletor.app.media.util.VideoFormatConverterInjectory;

import java.io.Closeable;
import java.util.function.Consumer;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Video encoder that converts input AVFrame instances to a destination pixel format and encodes them
 * using an FFmpeg video codec.
 * <p>
 * Manages an AVCodecContext, a VideoFormatConverter for frame conversion/scaling and encodes frames
 * into AVPackets which are delivered to a consumer.
 */
public class VideoEncoder implements Closeable {
    private final avcodec.AVCodecContext encodeContext;
    private final avcodec.AVCodec encoder;
    private final avutil.AVRational inputTimeBase;
    private final avutil.AVRational outputTimeBase;
    private final avcodec.AVPacket encodePacket;
    private final VideoFormatConverter frameConverter;
    private final AvCodecLib avCodecLib;
    private final AvUtilLib avUtilLib;
    private final Logger LOG = LoggerFactory.getLogger(VideoEncoder.class);

    /**
     * This starts at 0, so a first frame whose converted pts is 0 or negative is raised to 1.
     */
    private long prevPts;

    /**
     * Constructs a VideoEncoder.
     * <p>
     * Allocates time bases, a VideoFormatConverter for the supplied configuration and the encoder context.
     * </p>
     *
     * @param codecId the FFmpeg codec id to instantiate.
     * @param videoConfig configuration describing destination size/pix format.
     * @param avCodecLib AvCodec native helpers.
     * @param avUtilLib AvUtil native helpers.
     * @param videoFormatConverterInjectory factory for creating a VideoFormatConverter.
     */
    public VideoEncoder(int codecId, ConvertFormatConfig videoConfig, AvCodecLib avCodecLib, AvUtilLib avUtilLib, VideoFormatConverterInjectory videoFormatConverterInjectory) {
        this.avCodecLib = avCodecLib;
        this.avUtilLib = avUtilLib;
        // Input pts are treated as microseconds and output pts as 1/30 s ticks. For example,
        // 1_000_000 becomes 30, and 33_333 rounds to 1.
        this.inputTimeBase = avUtilLib.makeQ(1, 1_000_000);
        // This must match the time_base set on the context in allocateContext.
        this.outputTimeBase = avUtilLib.makeQ(1, 30);
        this.frameConverter = videoFormatConverterInjectory.createVideoFormatConverter(videoConfig);
        this.encoder = avCodecLib.findEncoder(codecId);
        this.encodeContext = allocateContext(this.encoder, videoConfig.getDestWidth(), videoConfig.getDestHeight());
        this.encodePacket = avCodecLib.allocatePacket();
    }

    /**
     * Returns the encoder's AVCodecContext so callers can tune parameters.
     *
     * @return AVCodecContext used for encoding.
     */
    public avcodec.AVCodecContext getEncoderContext() {
        // Changes must be made before open(), because openCodec reads the context settings.
        return encodeContext;
    }

    /**
     * Opens the encoder codec with the zero-latency tune option.
     */
    public void open() {
        // These options apply only when the codec is opened, so open() must run before the first
        // encodeFrame.
        avutil.AVDictionary options = avCodecLib.getAVDictionaryBuilder()
                .setOption("tune", "zerolatency")
                .build();
        avCodecLib.openCodec(encodeContext, encoder, options);
    }

    /**
     * Encodes the supplied source AVFrame after converting it to the configured destination format.
     * <p>
     * The method converts pixel format/scaling, rescales timestamps and forwards the encoded AVPacket to
     * the provided packetConsumer.
     * </p>
     *
     * @param sourceFrame the input AVFrame to encode.
     * @param packetConsumer consumer that receives encoded AVPackets.
     */
    public void encodeFrame(avutil.AVFrame sourceFrame, Consumer<avcodec.AVPacket> packetConsumer) {
        long inputFramePts = sourceFrame.pts();
        long convertedFramePts = avUtilLib.rescaleQ(inputFramePts, inputTimeBase, outputTimeBase);
        // This keeps pts strictly increasing. Inputs of 0 and 10_000 microseconds both rescale to
        // 0, so the second frame is given 1.
        if (convertedFramePts <= prevPts) {
            convertedFramePts = prevPts + 1;
            LOG.info("Non-increasing video pts detected.  Incremented {} to {}", prevPts, convertedFramePts);
        }
        if (LOG.isDebugEnabled()) {
            LOG.info("Video encoding converted pts {} => {} with inputTimeBase={}/{} outputTimeBase={}/{}", inputFramePts, convertedFramePts, inputTimeBase.num(), inputTimeBase.den(), outputTimeBase.num(), outputTimeBase.den());
        }
        logEncodingDebug(sourceFrame);
        avutil.AVFrame yuv420PFrame = frameConverter.convertFrame(sourceFrame);
        // The pts is set on the converted frame, because that frame, not the source frame, is sent
        // to the encoder.
        yuv420PFrame.pts(convertedFramePts);
        // prevPts advances before sendFrame, so a frame the encoder rejects still consumes its
        // tick.
        prevPts = convertedFramePts;
        logEncodedDebug(yuv420PFrame);

        int ret = avCodecLib.sendFrame(encodeContext, yuv420PFrame);
        // This loop drains every packet the encoder can produce for this frame. EAGAIN and EOF end
        // it without passing a packet on. With B-frames enabled, output packets may lag input
        // frames.
        while (ret >= 0) {
            ret = avCodecLib.receivePacket(encodeContext, encodePacket);
            if (ret == org.bytedeco.javacpp.presets.avutil.AVERROR_EAGAIN() || ret == avutil.AVERROR_EOF) {
                break;
            }
            // The same packet object is handed over each time, and the next receivePacket replaces
            // its contents.
            packetConsumer.accept(encodePacket);
        }
        avCodecLib.packetUnref(encodePacket);
    }

    private void logEncodedDebug(avutil.AVFrame yuv420PFrame) {
        if (LOG.isDebugEnabled() && !yuv420PFrame.isNull()) {
            LOG.debug("Send frame: linesize={} pts={} format={}",
                    yuv420PFrame.linesize().get(), yuv420PFrame.pts(), avUtilLib.getPixelFormatName(yuv420PFrame.format()).getString());
        }
    }

    private void logEncodingDebug(avutil.AVFrame sourceFrame) {
        if (LOG.isDebugEnabled()) {
            long pts = sourceFrame.pts();
            LOG.debug("Encoding video frame {}x{} pts={} to h264", sourceFrame.width(), sourceFrame.height(), pts);
            LOG.debug("Converting video ts {} with input time_base {}/{} and output time base {}/{}", pts, inputTimeBase.num(), inputTimeBase.den(), outputTimeBase.num(), outputTimeBase.den());
        }
    }


    private avcodec.AVCodecContext allocateContext(avcodec.AVCodec codec, int width, int height) {
        avcodec.AVCodecContext context = avCodecLib.allocateContext(codec);
        // 500 kbit/s at 30 fps, where time_base 1/30 and framerate 30/1 are reciprocals. A
        // gop_size of 10 puts keyframes at most 10 frames apart, which is one third of a second.
        context.bit_rate(500000);
        context.width(width);
        context.height(height);
        context.time_base(avUtilLib.makeQ(1, 30));
        context.framerate(avUtilLib.makeQ(30, 1));
        context.gop_size(10);
        context.max_b_frames(1);
        // The frame converter must produce frames in this format at the destination width and
        // height set above.
        context.pix_fmt(avutil.AV_PIX_FMT_YUV420P);
        return context;
    }

    /**
     * Frees the encoder context and packet resources used by this encoder.
     */
    @Override
    public void close() {
        avCodecLib.freeContext(encodeContext);
        avCodecLib.packetUnref(encodePacket);
    }
}
