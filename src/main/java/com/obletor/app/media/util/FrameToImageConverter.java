/*
 * Turns a decoded video frame into a JavaFX Image. It converts the frame to YUV420P at the
 * destination size, encodes that as MJPEG, and lets Image decode the resulting JPEG bytes. The
 * constructor sets up the converter, the encoder and one packet once, and every
 * convertFrameToImage call reuses them, so calls on one instance must not overlap. encode drains
 * the encoder into a callback, and convertPacketToImage turns each packet into an Image; only the
 * last one is kept.
 */
package com.obletor.app.media.util;

import com.obletor.app.media.libav.AvCodecLib;
import com.obletor.app.media.libav.AvUtilLib;
import com.obletor.core.util.ByteBufferInputStream;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.scene.image.Image;

import org.bytedeco.javacpp.avcodec.AVCodec;
import org.bytedeco.javacpp.avcodec.AVCodecContext;
import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avutil.AVDictionary;
import org.bytedeco.javacpp.avutil.AVFrame;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.bytedeco.javacpp.avcodec.AV_CODEC_ID_MJPEG;
import static org.bytedeco.javacpp.avutil.AVCOL_RANGE_JPEG;
import static org.bytedeco.javacpp.avutil.AVERROR_EOF;
import static org.bytedeco.javacpp.avutil.AV_PIX_FMT_YUV420P;
import static org.bytedeco.javacpp.avutil.AV_PIX_FMT_YUVJ420P;
import static org.bytedeco.javacpp.presets.avutil.AVERROR_EAGAIN;

public class FrameToImageConverter {

    private final AvUtilLib avUtilLib;
    private final AvCodecLib avCodecLib;
    private final VideoFormatConverter frameConverter;
    private final AVCodec codec;
    private final AVCodecContext codecContext;
    private final AVPacket encoderPacket;

    private final AtomicReference<ByteBuffer> reusableImageBuffer = new AtomicReference<>();

    private static final Logger LOG = LoggerFactory.getLogger(FrameToImageConverter.class);

    @SuppressWarnings("WeakerAccess")
    public FrameToImageConverter(ConvertFormatConfig config,
                          AvUtilLib avUtilLib,
                          AvCodecLib avCodecLib,
                          VideoFormatConverterInjectory videoFormatConverterInjectory) {
        this.avUtilLib = avUtilLib;
        this.avCodecLib = avCodecLib;
        // Only the sizes and source format are taken from the caller's config. destFormat is
        // forced to AV_PIX_FMT_YUV420P, which has the same planar layout as the encoder's YUVJ420P
        // below.
        frameConverter = videoFormatConverterInjectory.createVideoFormatConverter(ConvertFormatConfig.builder()
                .sourceWidth(config.getSourceWidth())
                .sourceHeight(config.getSourceHeight())
                .sourceFormat(config.getSourceFormat())
                .destWidth(config.getDestWidth())
                .destHeight(config.getDestHeight())
                .destFormat(AV_PIX_FMT_YUV420P)
                .build());
        codec = avCodecLib.findEncoder(AV_CODEC_ID_MJPEG);
        codecContext = avCodecLib.allocateContext(codec);
        codecContext.bit_rate(400000);
        // The encoder is given the destination size, matching the frames the converter produces.
        codecContext.width(config.getDestWidth());
        codecContext.height(config.getDestHeight());
        // A 1/1 time base: each frame is encoded as a standalone JPEG image, so frame timing plays
        // no part.
        codecContext.time_base(avUtilLib.makeQ(1,1));
        codecContext.pix_fmt(AV_PIX_FMT_YUVJ420P);
        codecContext.color_range(AVCOL_RANGE_JPEG);
        AVDictionary avDictionary = avCodecLib.getAVDictionaryBuilder().build();
        avCodecLib.openCodec(codecContext, codec, avDictionary);
        // One packet serves the converter's whole lifetime and is refilled by every receivePacket
        // in encode.
        encoderPacket = avCodecLib.allocatePacket();

        reusableImageBuffer.set(ByteBuffer.allocate(0));
    }

    /**
     * Returns the Image from the last packet encoded for this frame, or null if the encoder hands
     * back none before EAGAIN or EOF.
     */
    public Image convertFrameToImage(AVFrame sourceFrame) {
        AVFrame convertedFrame = frameConverter.convertFrame(sourceFrame);
        // A holder is needed because the lambda can only capture effectively final locals, yet it
        // must store the image.
        AtomicReference<Image> lastImage = new AtomicReference<>();
        encode(convertedFrame, (encodedPacket) ->
                convertPacketToImage(lastImage, encodedPacket));
        // Unreferenced only after encode returns, because sendFrame reads the converted frame's
        // data.
        avUtilLib.frameUnref(convertedFrame);
        return lastImage.get();
    }

    private void encode(AVFrame frame, Consumer<AVPacket> packetConsumer) {
        // The null check only guards the debug log, which reads linesize and format; the frame is
        // sent to the encoder either way.
        if (!frame.isNull()) {
            LOG.debug("Send frame: linesize={} pts={} format={}",
                    frame.linesize().get(),
                    frame.pts(),
                    avUtilLib.getPixelFormatName(frame.format()).getString());
        }
        int ret = avCodecLib.sendFrame(codecContext, frame);
        // count is tested before it increments, so the warning starts with the second packet. With
        // two packets, count reads 0 and then 1, giving one warning.
        int count = 0;
        while (ret >= 0) {
            ret = avCodecLib.receivePacket(codecContext, encoderPacket);
            // EAGAIN (the encoder wants more input) or EOF ends the call before the consumer sees
            // the packet.
            if (ret == AVERROR_EAGAIN() || ret == AVERROR_EOF) {
                return;
            } else if (count++ > 0) {
                LOG.warn("JPEG encoding should only produce one packet per frame.%n");
            }
            packetConsumer.accept(encoderPacket);
            // The consumer runs before packetUnref, so it must be finished with the packet's data
            // when accept returns.
            avCodecLib.packetUnref(encoderPacket);
        }
    }

    private void convertPacketToImage(AtomicReference<Image> lastImage, AVPacket encodedPacket) {
        // Position 0 and limit size expose exactly the encoded bytes. new Image reads the whole
        // stream inside its constructor, before encode unrefs the packet.
        ByteBuffer imageBuffer = encodedPacket.data()
                .position(0)
                .limit(encodedPacket.size())
                .asByteBuffer();
        InputStream inputStream = new ByteBufferInputStream(imageBuffer);
        lastImage.set(new Image(inputStream));
    }
}
