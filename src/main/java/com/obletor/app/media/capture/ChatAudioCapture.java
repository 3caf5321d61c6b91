/*
 * Opens the microphone named in preferences, falling back to the first listed input device, and
 * sets up an encoder whose input side copies the device decoder's channels, layout, sample format
 * and rate. open must run first, because captureFrame and encodeFrame dereference the two
 * references it fills and throw NullPointerException while they are null. CaptureRunner drives the
 * sequence: open, then captureFrame with encodeFrame inside its callback, then close.
 */
package com.obletor.app.media.capture;

import static org.bytedeco.javacpp.avutil.AV_CH_LAYOUT_STEREO;
import static org.bytedeco.javacpp.avutil.AV_SAMPLE_FMT_FLTP;

import com.google.inject.Inject;
import com.obletor.app.media.codec.AudioCodecConfig;
import com.obletor.app.media.codec.AudioEncoder;
import com.obletor.app.media.codec.CodecInjectory;
import com.obletor.app.media.jni.common.AudioDeviceInfo;
import com.obletor.app.media.jni.common.MediaDevices;
import com.obletor.app.media.services.TimestampSynchronizer;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.core.util.CloseableCloser;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.bytedeco.javacpp.avcodec.AVCodecContext;
import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avutil.AVFrame;

/**
 * Implementation of a {@link MediaCapture} that provides capture of the role user microphone.
 */
public class ChatAudioCapture implements MediaCapture {
    private final AudioCaptureDeviceInjectory audioCaptureInjectory;
    private final PreferencesStore preferencesStore;
    private final MediaDevices mediaDevices;
    private final CodecInjectory audioCodecInjectory;
    private final AtomicReference<AudioEncoder> audioEncoder = new AtomicReference<>();
    private final AtomicReference<AudioCaptureDevice> audioCaptureDevice = new AtomicReference<>();

    private static final int ENCODER = 86018;

    @Inject
    public ChatAudioCapture(AudioCaptureDeviceInjectory audioCaptureInjectory,
                            CodecInjectory audioCodecInjectory,
                            MediaDevices mediaDevices,
                            PreferencesStore preferencesStore) {
        this.preferencesStore = preferencesStore;
        this.mediaDevices = mediaDevices;
        this.audioCaptureInjectory = audioCaptureInjectory;
        this.audioCodecInjectory = audioCodecInjectory;
    }

    @Override
    public void open() {
        final String audioDeviceName = preferencesStore.getChatAudioInputDevice();
        List<AudioDeviceInfo> inputDevices = mediaDevices.listAudioInputDevices();
        // get(0) is evaluated even when a name matches, so an empty device list throws
        // IndexOutOfBoundsException; with no match the first device is used.
        AudioDeviceInfo audioDevice = inputDevices
                .stream()
                .filter(d -> d.getName().equals(audioDeviceName))
                .findFirst()
                .orElse(inputDevices.get(0));
        // Each open makes a new TimestampSynchronizer rather than sharing one across sessions.
        this.audioCaptureDevice.set(
                this.audioCaptureInjectory.openAudioCaptureDevice(
                        audioDevice, new TimestampSynchronizer()));
        // The device must be open before the encoder is configured, since the input fields below
        // are read from its decoder context.
        final AVCodecContext inputCodecContext = this.audioCaptureDevice.get().getInputCodecContext();

        final AudioCodecConfig audioCodecConfig = AudioCodecConfig.builder()
                .codecId(ENCODER)
                .inputChannels(inputCodecContext.channels()).inputChannelLayout(inputCodecContext.channel_layout())
                .inputSampleFormat(inputCodecContext.sample_fmt())
                .inputSampleRate(inputCodecContext.sample_rate())

                .outputSampleRate(inputCodecContext.sample_rate())
                .outputSampleFormat(AV_SAMPLE_FMT_FLTP)
                .outputChannelLayout(AV_CH_LAYOUT_STEREO)
                .outputBitRate(64000)
                .outputChannels(2)
                .outputFrameSize(1024)
                .build();

        this.audioEncoder.set(this.audioCodecInjectory.createAudioEncoder(audioCodecConfig));
        // The encoder is stored before open is called, so close can still reach it if open throws.
        this.audioEncoder.get().open();
    }

    @Override
    public int captureFrame(Consumer<AVFrame> audioEncoderCallback) {
        return this.audioCaptureDevice.get().captureFrame(audioEncoderCallback);
    }

    @Override
    public void encodeFrame(AVFrame frame, Consumer<AVPacket> packetConsumer) {
        this.audioEncoder.get().encodeAudio(frame, packetConsumer);
    }

    @Override
    public void close() {
        // The capture device is closed before the encoder.
        CloseableCloser.closeQuietly(audioCaptureDevice);
        CloseableCloser.closeQuietly(audioEncoder);
    }
}
