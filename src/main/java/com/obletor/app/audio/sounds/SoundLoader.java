/*
 * Decodes a bundled sound resource into a buffer of 32-bit float samples. loadSoundBuffer reads
 * the file from the classpath sounds folder and configures the decoder's audio stream. It then
 * pipes each decoded frame through a resampler, which keeps the rate and channel count but
 * converts to float format. The results are collected until the decoder returns a negative result,
 * after which the decoder is closed.
 */
package com.obletor.app.audio.sounds;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.media.codec.AudioResampler;
import com.obletor.app.media.codec.AudioResamplerConfig;
import com.obletor.app.media.codec.AudioResamplerInjectory;
import com.obletor.app.media.codec.CodecInjectory;
import com.obletor.app.media.codec.StreamDecoder;
import com.obletor.app.media.codec.StreamDecoderConfig;
import com.obletor.app.media.util.AudioFramesCollectorInjectory;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;

@Singleton
public class SoundLoader {

  private final CodecInjectory codecInjectory;
  private final AudioResamplerInjectory audioResamplerInjectory;
  private final AudioFramesCollectorInjectory audioFramesCollectorInjectory;

  @Inject
  @SuppressWarnings("unused")
  public SoundLoader(CodecInjectory codecInjectory,
      AudioResamplerInjectory audioResamplerInjectory,
      AudioFramesCollectorInjectory audioFramesCollectorInjectory) {

    this.codecInjectory = codecInjectory;
    this.audioResamplerInjectory = audioResamplerInjectory;
    this.audioFramesCollectorInjectory = audioFramesCollectorInjectory;
  }

  public ByteBuffer loadSoundBuffer(String soundName) {
    // Callers pass only the base name. The .m4a suffix is appended here, and the full name is both
    // the classpath lookup key and the name handed to the decoder.
    var resourceName = soundName + ".m4a";
    var encodedBuffer = loadSoundResource(resourceName);

    var multiStreamDecoder =
        codecInjectory.createMultiStreamDecoder(encodedBuffer, resourceName, true);
    var audioStreamIndex =
        multiStreamDecoder.configureStream(StreamDecoderConfig.builder().mediaType(avutil.AVMEDIA_TYPE_AUDIO).build());

    StreamDecoder streamDecoder = multiStreamDecoder.getStreamDecoder(audioStreamIndex);
    avcodec.AVCodecContext decodeContext = streamDecoder.getCodecContext();

    var audioResampler = createResamplerForDecoder(decodeContext);
    var framesCollector = audioFramesCollectorInjectory.createFltAudioFramesCollector();
    // The consumer must be registered before packets are processed. Each decoded frame then goes
    // through the resampler into the collector.
    multiStreamDecoder.setStreamConsumer(audioStreamIndex,
        frame -> audioResampler.convert(frame, framesCollector));

    while (multiStreamDecoder.processNextPacket() >= 0);

    // Reached only after processNextPacket returns a negative value, so every packet has been
    // passed to the consumer before the decoder closes.
    multiStreamDecoder.close();

    return framesCollector.getByteBuffer();
  }

  private AudioResampler createResamplerForDecoder(avcodec.AVCodecContext decodeContext) {
    // Rate and channel count pass through unchanged. Only the sample format changes, to packed
    // (interleaved) float; the channel layout is fixed to stereo and the output frame size to 256.
    var resamplerConfig = AudioResamplerConfig.builder()
        .inputSampleRate(decodeContext.sample_rate())
        .inputSampleFormat(decodeContext.sample_fmt())
        .inputChannels(decodeContext.channels())
        .outputSampleRate(decodeContext.sample_rate())
        .outputSampleFormat(avutil.AV_SAMPLE_FMT_FLT)
        .outputChannels(decodeContext.channels())
        .outputChannelLayout(avutil.AV_CH_LAYOUT_STEREO)
        .outputFrameSize(256)
        .build();

    var audioResampler = audioResamplerInjectory.createAudioResampler(resamplerConfig);

    return audioResampler;
  }

  private ByteBuffer loadSoundResource(String resourceName) {
    try {
      // getResourceAsStream returns null for a missing resource, and readAllBytes on null then
      // throws NullPointerException, not the IOException handled below.
      var resourceStream = this.getClass().getResourceAsStream("/sounds/" + resourceName);
      var resourceBytes = resourceStream.readAllBytes();
      var encodedBuffer = ByteBuffer.wrap(resourceBytes);

      return encodedBuffer;
    } catch (IOException e) {
      // I/O failures are rethrown unchecked, with the resource name in the message.
      var msg = String.format("Failure occurred while loading resource '%s'", resourceName);
      throw new RuntimeException(msg, e);
    }
  }
}
