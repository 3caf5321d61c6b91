package com.obletor.app.media.capture;

import java.util.function.Consumer;

import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avutil.AVFrame;

/**
 * A media capturing interface.
 */
public interface MediaCapture {
    /**
     * Open capture device.
     */
    void open();

    /**
     * Capture a single audio or video frame and feed it to the provided callback.
     *
     * @param frameConsumer is the callback that feeds captured frame.
     * @return captured frame status (0 is expected).
     */
    int captureFrame(Consumer<AVFrame> frameConsumer);

    /**
     * Encode a frame produced by {@link #captureFrame(Consumer)} method.
     *
     * @param frame is the frame to encode.
     * @param packetConsumer is the callback that feeds encoded packets.
     */
    void encodeFrame(AVFrame frame, Consumer<AVPacket> packetConsumer);

    /**
     * Closes the capture device.
     */
    void close();
}
