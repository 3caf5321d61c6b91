/*
 * Converts video frames to one fixed target size and pixel format with bicubic libswscale scaling,
 * through the injected AvUtilLib and AvSwScaleLib wrappers. The constructor builds a scaling
 * context from the configured source size and allocates a single output frame. convertFrame points
 * that frame at one reused native buffer, refreshes the scaling context for the incoming frame's
 * dimensions and scales into it. Every call returns the same destFrame object and overwrites the
 * same pixel buffer, so a caller must finish with one result before converting the next frame.
 */
package com.obletor.app.media.util;

import static org.bytedeco.javacpp.swscale.SWS_BICUBIC;

import com.google.inject.Inject;
import com.obletor.app.media.libav.AvSwScaleLib;
import com.obletor.app.media.libav.AvUtilLib;

import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.avutil.AVFrame;
import org.bytedeco.javacpp.swscale.SwsContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Slf4j
public class VideoFormatConverter {
    private static final Logger LOG = LoggerFactory.getLogger(VideoFormatConverter.class);
    /**
     * Holds the native pixel buffer behind destFrame between calls; it is replaced only when the
     * required size changes.
     */
    private final AtomicReference<BytePointer> videoBuffer = new AtomicReference<>();

    private final AvUtilLib avUtil;
    private final AvSwScaleLib avSwScale;
    /**
     * Not final because convertFrame stores whatever context the cached-context call returns.
     */
    private SwsContext swsctx;
    private final int sourceFormat;
    private final int destFormat;
    private final int destWidth;
    private final int destHeight;
    private final AVFrame destFrame;

    @Inject
    public VideoFormatConverter(
            ConvertFormatConfig config,
            AvUtilLib avUtilLib,
            AvSwScaleLib avSwScaleLib) {
        this.avUtil = avUtilLib;
        this.avSwScale = avSwScaleLib;
        this.sourceFormat = config.getSourceFormat();
        this.destFormat = config.getDestFormat();
        this.destWidth = config.getDestWidth();
        this.destHeight = config.getDestHeight();
        swsctx = avSwScaleLib.getSwsContext(
                config.getSourceWidth(), config.getSourceHeight(), config.getSourceFormat(),
                config.getDestWidth(), config.getDestHeight(), destFormat,
                SWS_BICUBIC,
                null, null, null
                );
        destFrame = avUtil.allocateFrame();
    }

    public AVFrame convertFrame(AVFrame sourceFrame) {
        logFrameInfo("sourceframe", sourceFrame);

        destFrame.width(destWidth);
        destFrame.height(destHeight);
        destFrame.format(destFormat);

        // Alignment 1 is used here and in fillImageArrays, and the two must match so the plane
        // pointers fit inside the buffer; for example, a 640x480 YUV420P target with alignment 1
        // needs 640*480 + 2*(320*240) = 460800 bytes.
        int outputSize = avUtil.getImageBufferSize(destFormat,destWidth, destHeight, 1);
        BytePointer buf = videoBuffer.get();

        if (buf == null) {
            log.debug("Allocating first video conversion buffer with capacity = {}", outputSize);
            buf = new BytePointer(outputSize);
        } else if (buf.capacity() != outputSize) {
            log.debug("Reallocating video conversion buffer with capacity = {}", outputSize);
            buf.close();
            buf = new BytePointer(outputSize);
        }

        videoBuffer.set(buf);
        PointerPointer<BytePointer> dstFrameData = destFrame.data();
        // Points destFrame's plane pointers and line sizes into buf; this has to happen on every
        // call because buf may have been replaced.
        avUtil.fillImageArrays(dstFrameData, destFrame.linesize(), buf, destFormat, destWidth, destHeight, 1);

        PointerPointer<BytePointer> srcFrameData = sourceFrame.data();
        // Width and height come from each incoming frame, but the pixel format is always the
        // configured sourceFormat, not sourceFrame.format(). The current context is passed in, and
        // the returned one is kept for the next call.
        swsctx = avSwScale.getSwsCachedContext(
                swsctx,
                sourceFrame.width(), sourceFrame.height(),
                sourceFormat,
                destWidth, destHeight, destFormat,
                SWS_BICUBIC,
                null, null, null);

        // Slice start 0 and the full source height convert the whole picture in one pass.
        avSwScale.scale(
                swsctx,
                srcFrameData,
                sourceFrame.linesize(),
                0,
                sourceFrame.height(),
                dstFrameData,
                destFrame.linesize()
        );

        logFrameInfo("destFrame", destFrame);

        return destFrame;
    }

    private void logFrameInfo(String name, AVFrame frame) {
        LOG.debug("{}: {}x{} format={} pict_type={} color_range={} colorspace={} color_trc={}",
                name, frame.width(), frame.height(), avUtil.getPixelFormatName(frame.format()).getString(),
                frame.pict_type(), frame.color_range(), frame.colorspace(), frame.color_trc());

    }
}
