/*
 * Capture-side facade over the libav wrappers. It opens an audio or video input device with fixed
 * capture options, picks the best stream of that kind and opens a decoder for it. Most other calls
 * go straight through to AvFormatLib, AvCodecLib or AvUtilLib. The open methods work in pairs: the
 * format context returned by openVideoInputDevice or openAudioInputDevice is the input to
 * openVideoInputCodec or openAudioInputCodec. Device registration and the library log level are
 * set once, when the injector builds this singleton. openAudioInputCodec also sets the reference
 * time of the TimestampSynchronizer it is given.
 */
package com.obletor.app.media.services;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.media.jni.common.MediaDeviceInfo;
import com.obletor.app.media.jni.common.MediaDevices;
import com.obletor.app.media.jni.common.VideoDeviceInfo;
import com.obletor.app.media.libav.AvCodecLib;
import com.obletor.app.media.libav.AvDeviceLib;
import com.obletor.app.media.libav.AvDictionaryBuilder;
import com.obletor.app.media.libav.AvException;
import com.obletor.app.media.libav.AvFormatLib;
import com.obletor.app.media.libav.AvUtilLib;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.avcodec.AVCodec;
import org.bytedeco.javacpp.avcodec.AVCodecContext;
import org.bytedeco.javacpp.avcodec.AVCodecParameters;
import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avformat.AVFormatContext;
import org.bytedeco.javacpp.avformat.AVInputFormat;
import org.bytedeco.javacpp.avformat.AVStream;
import org.bytedeco.javacpp.avutil.AVDictionary;
import org.bytedeco.javacpp.avutil.AVFrame;
import org.bytedeco.javacpp.avutil.AVRational;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.bytedeco.javacpp.avutil.AVMEDIA_TYPE_AUDIO;
import static org.bytedeco.javacpp.avutil.AVMEDIA_TYPE_VIDEO;
import static org.bytedeco.javacpp.avutil.AV_LOG_INFO;

@Slf4j
@Singleton
public class MediaServices {

    /**
     * Source of the device list; getVideoInputDevice enumerates the full list again on every call.
     */
    private final MediaDevices mediaDevices;
    private final AvFormatLib avFormatLib;
    private final AvCodecLib avCodecLib;
    private final AvUtilLib avUtilLib;

    public static final Logger LOG = LoggerFactory.getLogger(MediaServices.class);

    /**
     * avDeviceLib is used only here. Device registration has to happen before any openInput call,
     * so it runs in the constructor. Because the class is a Guice singleton, registration and the
     * INFO log level are applied once per injector.
     */
    @Inject
    public MediaServices(MediaDevices mediaDevices,
                         AvFormatLib avFormatLib,
                         AvCodecLib avCodecLib,
                         AvDeviceLib avDeviceLib,
                         AvUtilLib avUtilLib) {
        this.mediaDevices = mediaDevices;
        this.avFormatLib = avFormatLib;
        this.avCodecLib = avCodecLib;
        this.avUtilLib = avUtilLib;

        //Initialize objects
        avDeviceLib.registerAll();

        //Configure log levels
        avUtilLib.setLogLevel(AV_LOG_INFO);
    }

    public List<VideoDeviceInfo> listVideoInputDevices() {
        return mediaDevices.listVideoInputDevices();
    }

    /**
     * The index is a position in the list as currently enumerated. An index outside 0..size-1
     * throws IndexOutOfBoundsException from List.get, and the same index can name a different
     * device if the list changes between calls.
     */
    public VideoDeviceInfo getVideoInputDevice(int deviceIndex) {
        //TODO: use deviceId. Validate index first.
        return mediaDevices.listVideoInputDevices().get(deviceIndex);
    }

    /**
     * Asks the device for 30 fps yuyv422 frames with a 10M real-time buffer. The input format is
     * looked up by the device's toolset name, and the device is opened by its toolset id. The
     * returned context is the caller's to release with closeInput.
     */
    public AVFormatContext openVideoInputDevice(MediaDeviceInfo device) {
        //TODO: Change this to use buffersize instead
        AVDictionary openInputOptions = avFormatLib.getAVDictionaryBuilder()
                .setOption("framerate", "30.0")
                .setOption("pixel_format", "yuyv422")
                .setOption("rtbufsize", "10M")
                .build();
        AVInputFormat inputFormat = avFormatLib.findInputFormat(device.getToolset());
        AVFormatContext videoFormatContext = avFormatLib.allocateContext();
        avFormatLib.openInput(videoFormatContext, device.getToolsetId(), inputFormat, openInputOptions);
        return videoFormatContext;
    }

    //TODO: Split this into a method that finds the best stream and a method that find its codecs and opens it.
    // That way, I can receive multiple inputs and pass relevant info between them
    public AVCodecContext openVideoInputCodec(AVFormatContext videoFormatContext) {
        // Stream info is probed first, so the streams' codec parameters are filled in before
        // findBestStream picks one and codecpar is read.
        AVDictionary streamInfoOptions = avFormatLib.getAVDictionaryBuilder().build();
        avFormatLib.findStreamInfo(videoFormatContext, streamInfoOptions);
        AVCodec videoStreamCodec = avCodecLib.allocateCodec();
        // The chosen stream's decoder is stored into videoStreamCodec, which is then used both to
        // allocate and to open the codec context. stream_index also selects the stream whose
        // parameters are copied and dumped.
        int stream_index = avFormatLib.findBestStream(videoFormatContext,
                AVMEDIA_TYPE_VIDEO, -1, -1, videoStreamCodec, 0);
        AVStream videoStream = videoFormatContext.streams(stream_index);
        LOG.info("Video stream start_time={}", videoStream.start_time());
        AVCodecParameters codecParameters = videoStream.codecpar();
        AVCodecContext cameraContext = avCodecLib.allocateContext(videoStreamCodec);
        // The stream's parameters must be copied into the context before openCodec, so the decoder
        // opens with the device's actual stream settings.
        avCodecLib.addParametersToContext(cameraContext, codecParameters);
        AVDictionary options = avFormatLib.getAVDictionaryBuilder().build();
        avCodecLib.openCodec(cameraContext, videoStreamCodec, options);
        avFormatLib.dumpFormat(videoFormatContext, stream_index, null, 0);
        return cameraContext;
    }

    /**
     * Requests 44100 Hz, 16-bit, two-channel capture with an audio buffer size of 100.
     */
    public AVFormatContext openAudioInputDevice(MediaDeviceInfo device) {
        AVDictionary openInputOptions = avFormatLib.getAVDictionaryBuilder()
                .setOption("sample_rate", "44100")
                .setOption("sample_size", "16")
                .setOption("audio_buffer_size", "100")
                .setOption("channels", "2")
                .build();
        AVInputFormat inputFormat = avFormatLib.findInputFormat(device.getToolset());
        AVFormatContext audioFormatContext = avFormatLib.allocateContext();
        // Only the audio open logs failures here: an AvException is logged with the device name
        // and toolset id, then rethrown unchanged.
        try {
            avFormatLib.openInput(audioFormatContext, device.getToolsetId(), inputFormat, openInputOptions);
        } catch (AvException e) {
            log.error("Failed to open media device name={} toolsetId={}", device.getName(), device.getToolsetId());
            throw e;
        }
        return audioFormatContext;
    }

    public AVCodecContext openAudioInputCodec(AVFormatContext audioFormatContext,
                                              TimestampSynchronizer timestampSynchronizer) {
        AVDictionary streamInfoOptions = avFormatLib.getAVDictionaryBuilder().build();
        avFormatLib.findStreamInfo(audioFormatContext, streamInfoOptions);
        AVCodec audioStreamCodec = avCodecLib.allocateCodec();
        int stream_index = avFormatLib.findBestStream(audioFormatContext,
                AVMEDIA_TYPE_AUDIO, -1, -1, audioStreamCodec, 0);
        AVStream audioStream = audioFormatContext.streams(stream_index);
        AVCodecParameters codecParameters = audioStream.codecpar();
        AVCodecContext microphoneContext = avCodecLib.allocateContext(audioStreamCodec);
        // Parameters are copied before the stereo layout is forced, so that layout replaces
        // whatever the stream carried, and both steps precede openCodec.
        avCodecLib.addParametersToContext(microphoneContext, codecParameters);
        // Force a stereo channel layout
        microphoneContext.channel_layout(0x03);
        AVDictionary options = avFormatLib.getAVDictionaryBuilder().build();
        avCodecLib.openCodec(microphoneContext, audioStreamCodec, options);
        avFormatLib.dumpFormat(audioFormatContext, stream_index, null, 0);
        //TODO: Note that the following is only true for avfoundation. Different code needed for other platforms.
        long startTime = audioStream.start_time();
        // The audio stream's start time becomes the synchronizer's reference, so timestamps it
        // converts later count from the audio start; the video path never sets it.
        timestampSynchronizer.setReferenceTime(startTime);
        LOG.info("Audio stream start_time={}", startTime);
        return microphoneContext;
    }

    /**
     * From here on, methods delegate one-to-one to the wrappers, so callers need only this class.
     * Returned ints are the wrappers' status codes, passed back unchanged.
     */
    public AVPacket allocatePacket() {
        return avCodecLib.allocatePacket();
    }

    public AVFrame allocateFrame() {
        return avUtilLib.allocateFrame();
    }

    public int readFrame(AVFormatContext videoFormatContext, AVPacket videoPacket) {
        return avFormatLib.readFrame(videoFormatContext, videoPacket);
    }

    /**
     * Returns nothing, unlike sendFrame. The decode status to loop on comes from receiveFrame.
     */
    public void sendPacket(AVCodecContext videoCodecContext, AVPacket videoPacket) {
        avCodecLib.sendPacket(videoCodecContext, videoPacket);
    }

    public int receiveFrame(AVCodecContext videoCodecContext, AVFrame videoFrame) {
        return avCodecLib.receiveFrame(videoCodecContext, videoFrame);
    }

    public void freePacket(AVPacket avPacket) {
        avCodecLib.freePacket(avPacket);
    }

    public void freeFrame(AVFrame avFrame) {
        avUtilLib.freeFrame(avFrame);
    }

    public void closeCodec(AVCodecContext avCodecContext) {
        avCodecLib.closeCodec(avCodecContext);
    }

    public void closeInput(AVFormatContext avFormatContext) {
        avFormatLib.closeInput(avFormatContext);
    }

    public AVCodec findEncoder(int codecId) {
        return avCodecLib.findEncoder(codecId);
    }

    public int sendFrame(AVCodecContext avCodecContext, AVFrame avFrame) {
        return avCodecLib.sendFrame(avCodecContext, avFrame);
    }

    public int receivePacket(AVCodecContext avCodecContext, AVPacket avPacket) {
        return avCodecLib.receivePacket(avCodecContext, avPacket);
    }

    public void openCodec(AVCodecContext avCodecContext, AVCodec avCodec, AVDictionary avOptions) {
        avCodecLib.openCodec(avCodecContext, avCodec, avOptions);
    }

    public AVCodecContext allocateContext(AVCodec avCodec) {
        return avCodecLib.allocateContext(avCodec);
    }

    public AVRational makeQ(int numerator, int denominator) {
        return avUtilLib.makeQ(numerator, denominator);
    }

    public long rescaleQ(long value, AVRational q1, AVRational q2) {
        return avUtilLib.rescaleQ(value, q1, q2);
    }

    public int getChannelLayoutNumberOfChannels(long channelLayout) {
        return avUtilLib.getChannelLayoutNumberOfChannels(channelLayout);
    }

    public BytePointer getCodecName(int id) {
        return avCodecLib.getCodecName(id);
    }

    /**
     * Builds a new builder directly from AvDictionaryBuilder.builder(), not through avFormatLib as
     * the open methods do.
     */
    public AvDictionaryBuilder getAVDictionaryBuilder() {
        return AvDictionaryBuilder.builder();
    }

    public void packetUnref(AVPacket inputPacket) {
        avCodecLib.packetUnref(inputPacket);
    }

    public void frameUnref(AVFrame frame) {
        avUtilLib.frameUnref(frame);
    }
}
