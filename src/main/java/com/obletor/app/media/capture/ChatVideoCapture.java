/*
 * Opens the camera named in preferences, falling back to the first listed video device. From the
 * camera's width, height and pixel format it builds two consumers of its frames: a converter to
 * JavaFX images for display, and an encoder that converts frames to YUV420P at the same size. open
 * must run before any other method, since captureFrame, encodeFrame and convertFrameToImage
 * dereference fields it sets and would throw NullPointerException before it. The injected
 * MediaServices is used here only to list devices; the capture device receives a MediaServices
 * from VideoCaptureDeviceInjectory instead.
 */
package com.obletor.app.media.capture;

import static org.bytedeco.javacpp.avutil.AV_PIX_FMT_YUV420P;

import com.google.inject.Inject;
import com.obletor.app.media.codec.CodecInjectory;
import com.obletor.app.media.codec.VideoEncoder;
import com.obletor.app.media.jni.common.VideoDeviceInfo;
import com.obletor.app.media.services.MediaServices;
import com.obletor.app.media.services.TimestampSynchronizer;
import com.obletor.app.media.util.ConvertFormatConfig;
import com.obletor.app.media.util.FrameToImageConverter;
import com.obletor.app.media.util.FrameToImageInjectory;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.core.util.CloseableCloser;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.scene.image.Image;

import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avutil.AVFrame;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a {@link MediaCapture} that allows to capture current role user video.
 */
public class ChatVideoCapture implements MediaCapture {
    private final MediaServices mediaServices;
    private final PreferencesStore preferencesStore;
    private final VideoCaptureDeviceInjectory videoCaptureInjectory;
    private final FrameToImageInjectory formatConverterInjectory;
    private final CodecInjectory videoCodecInjectory;
    private final AtomicReference<VideoCaptureDevice> videoCaptureDevice = new AtomicReference<>();
    private final AtomicReference<VideoEncoder> videoEncoder = new AtomicReference<>();
    /**
     * Null until the first open and replaced on each reopen.
     */
    private FrameToImageConverter cameraImageConverter;

    private static final Logger LOG = LoggerFactory.getLogger(ChatVideoCapture.class);

    @Inject
    public ChatVideoCapture(MediaServices mediaServices,
                            PreferencesStore preferencesStore,
                            VideoCaptureDeviceInjectory videoCaptureInjectory,
                            CodecInjectory videoCodecInjectory,
                            FrameToImageInjectory formatConverterInjectory) {
        this.mediaServices = mediaServices;
        this.preferencesStore = preferencesStore;
        this.videoCaptureInjectory = videoCaptureInjectory;
        this.formatConverterInjectory = formatConverterInjectory;
        this.videoCodecInjectory = videoCodecInjectory;
    }

    @Override
    public void open() {
        final String videoDeviceName = preferencesStore.getChatVideoDevice();
        List<VideoDeviceInfo> availableDevices = this.mediaServices.listVideoInputDevices();
        // get(0) is evaluated even when a name matches, so an empty list throws
        // IndexOutOfBoundsException; with no match the first device is used, and its name is
        // logged below.
        VideoDeviceInfo videoDevice = availableDevices
                .stream()
                .filter(d -> d.getName().equals(videoDeviceName))
                .findFirst()
                .orElse(availableDevices.get(0));
        LOG.info("Starting video stream with device '{}'", videoDevice.getName());

        VideoCaptureDevice captureDevice = videoCaptureInjectory
                .openVideoCaptureDevice(videoDevice, new TimestampSynchronizer());
        // The device is stored before the encoder is built, so close can release it if a later
        // step in open throws.
        videoCaptureDevice.set(captureDevice);

        final int cameraWidth = captureDevice.getSourceWidth();
        final int cameraHeight = captureDevice.getSourceHeight();
        final int cameraFormat = captureDevice.getSourceFormat();

        // The destination size equals the source, so the preview is not scaled; no destination
        // format is set here, unlike in the encoder config.
        this.cameraImageConverter = this.formatConverterInjectory.createFrameToImageConverter(
                ConvertFormatConfig.builder()
                        .sourceWidth(cameraWidth)
                        .sourceHeight(cameraHeight)
                        .sourceFormat(cameraFormat)
                        .destWidth(cameraWidth)
                        .destHeight(cameraHeight)
                        .build());

        // Open video encoder, converting camera frames to YUV420P.
        final VideoEncoder encoder = this.videoCodecInjectory.createVideoEncoder(
                27,
                ConvertFormatConfig.builder()
                        .sourceWidth(cameraWidth)
                        .sourceHeight(cameraHeight)
                        .sourceFormat(cameraFormat)
                        .destWidth(cameraWidth)
                        .destHeight(cameraHeight)
                        .destFormat(AV_PIX_FMT_YUV420P)
                        .build());
        // The encoder is stored before open runs, so close still reaches it if open throws.
        this.videoEncoder.set(encoder);
        encoder.open();
    }

    @Override
    public int captureFrame(Consumer<AVFrame> videoEncoderCallback) {
        // Frames reach the callback before the device unrefs them, so the callback must finish
        // converting or encoding within the call.
        return this.videoCaptureDevice.get().captureFrame(videoEncoderCallback);
    }

    @Override
    public void encodeFrame(AVFrame frame, Consumer<AVPacket> packetConsumer) {
        this.videoEncoder.get().encodeFrame(frame, packetConsumer);
    }

    /**
     * Convert the given AVFrame image to JavaFX {@link Image}.
     *
     * @param frame is the media frame to convert.
     * @return converted image.
     */
    public Image convertFrameToImage(AVFrame frame) {
        // The converter expects frames with the camera's width, height and format as captured at
        // open.
        return this.cameraImageConverter.convertFrameToImage(frame);
    }

    @Override
    public void close() {
        // Closes the encoder before the capture device, the reverse of the order in which they
        // were opened.
        CloseableCloser.closeQuietly(videoEncoder);
        CloseableCloser.closeQuietly(videoCaptureDevice);
    }
}
