package com.obletor.app.media.codec;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.media.libav.AvCodecLib;
import com.obletor.app.media.libav.AvFormatLib;
import com.obletor.app.media.libav.AvUtilLib;
import com.obletor.app.media.services.MediaServices;
import com.obletor.app.media.util.ConvertFormatConfig;
import com.obletor.app.media.util.VideoFormatConverterInjectory;

import java.nio.ByteBuffer;

import org.bytedeco.javacpp.avformat;

/**
 * Factory responsible for creating encoder and decoder instances.
 * <p>
 * Exposes methods to create audio/video/stream/multi-stream encoders and decoders with preconfigured dependencies
 * such as resampler, avio context and format/decode libraries.
 */
@Singleton
public class CodecInjectory {

    /**
     * The providers are resolved on each create call, not once here. Each encoder or decoder
     * therefore gets whatever instance its provider yields at that moment.
     */
    private final Provider<MediaServices> mediaServicesProvider;
    private final Provider<AvCodecLib> avCodecLibProvider;
    private final Provider<AvUtilLib> avUtilLibProvider;
    private final Provider<AvFormatLib> avFormatLibProvider;
    private final AudioResamplerInjectory audioResamplerInjectory;
    private final VideoFormatConverterInjectory videoFormatConverterInjectory;
    private final CustomAvioContextInjectory customAvioContextInjectory;

    /**
     * Constructs the CodecInjectory with required providers and injectory dependencies.
     *
     * @param mediaServicesProvider Provider for media services used by encoders.
     * @param avCodecLibProvider Provider for AvCodec native bindings (decoding/encoding).
     * @param avUtilLibProvider Provider for AvUtil native bindings (utilities/buffers).
     * @param avFormatLibProvider Provider for AvFormat native bindings (container handling).
     * @param audioResamplerInjectory Factory for creating audio resamplers.
     * @param videoFormatConverterInjectory Factory for creating video format converters.
     * @param customAvioContextInjectory Factory for creating custom avio contexts from ByteBuffers.
     */
    @Inject
    public CodecInjectory(Provider<MediaServices> mediaServicesProvider, Provider<AvCodecLib> avCodecLibProvider, Provider<AvUtilLib> avUtilLibProvider, Provider<AvFormatLib> avFormatLibProvider, AudioResamplerInjectory audioResamplerInjectory, VideoFormatConverterInjectory videoFormatConverterInjectory, CustomAvioContextInjectory customAvioContextInjectory) {
        this.mediaServicesProvider = mediaServicesProvider;
        this.avCodecLibProvider = avCodecLibProvider;
        this.avUtilLibProvider = avUtilLibProvider;
        this.avFormatLibProvider = avFormatLibProvider;
        this.audioResamplerInjectory = audioResamplerInjectory;
        this.videoFormatConverterInjectory = videoFormatConverterInjectory;
        this.customAvioContextInjectory = customAvioContextInjectory;
    }

    /**
     * Creates an AudioEncoder configured with the provided AudioCodecConfig.
     *
     * @param config the audio codec configuration to use.
     * @return configured AudioEncoder instance.
     */
    public AudioEncoder createAudioEncoder(AudioCodecConfig config) {
        // The audio encoder is built from the media services and the resampler factory. It is not
        // given the native codec libraries directly.
        return new AudioEncoder(config, mediaServicesProvider.get(), audioResamplerInjectory);
    }

    /**
     * Creates an AudioDecoder that decodes audio using the supplied AudioCodecConfig.
     *
     * @param config the audio codec configuration to use.
     * @return configured AudioDecoder instance.
     */
    public AudioDecoder createAudioDecoder(AudioCodecConfig config) {
        // Encoder and decoder both receive the resampler factory rather than a resampler, so each
        // one builds its own resampler.
        return new AudioDecoder(config, avCodecLibProvider.get(), avUtilLibProvider.get(), audioResamplerInjectory);
    }

    /**
     * Creates a VideoEncoder for the given codec id and conversion configuration.
     *
     * @param codecId the FFmpeg codec id.
     * @param videoConfig configuration describing input/dest sizes and pixel formats.
     * @return configured VideoEncoder instance.
     */
    public VideoEncoder createVideoEncoder(int codecId, ConvertFormatConfig videoConfig) {
        return new VideoEncoder(codecId, videoConfig, avCodecLibProvider.get(), avUtilLibProvider.get(), videoFormatConverterInjectory);
    }

    /**
     * Creates a VideoDecoder for the given codec id.
     *
     * @param codecId the FFmpeg codec id.
     * @return configured VideoDecoder instance.
     */
    public VideoDecoder createVideoDecoder(int codecId) {
        // The codec is opened inside the VideoDecoder constructor, so the returned decoder is
        // ready to decode.
        return new VideoDecoder(codecId, avCodecLibProvider.get(), avUtilLibProvider.get());
    }

    /**
     * Creates a StreamDecoder initialized from the supplied AVStream.
     *
     * @param avStream the FFmpeg AVStream to derive codec parameters from.
     * @return configured StreamDecoder instance.
     */
    public StreamDecoder createStreamDecoder(avformat.AVStream avStream) {
        // The decoder takes its codec id and parameters from the stream and opens its codec during
        // construction.
        return new StreamDecoder(avStream, avCodecLibProvider.get(), avUtilLibProvider.get());
    }

    /**
     * Creates a MultiStreamDecoder for a ByteBuffer-backed resource.
     *
     * @param sourceBuffer ByteBuffer containing the stream data.
     * @param url optional identifier for the avio context.
     * @param isReadSeekable whether seek operations should be supported.
     * @return configured MultiStreamDecoder instance.
     */
    public MultiStreamDecoder createMultiStreamDecoder(ByteBuffer sourceBuffer, String url, boolean isReadSeekable) {
        // Passing this factory lets the MultiStreamDecoder build its per-stream decoders through
        // createStreamDecoder. The avio context is opened inside the MultiStreamDecoder
        // constructor, not here.
        return new MultiStreamDecoder(sourceBuffer, url, isReadSeekable, customAvioContextInjectory, this, avFormatLibProvider.get(), avCodecLibProvider.get());
    }
}
