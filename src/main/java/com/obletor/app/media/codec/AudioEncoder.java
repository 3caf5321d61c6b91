/*
 * Encodes raw audio frames into compressed packets. The constructor finds the encoder, rejects an
 * unsupported output sample rate, and configures a context with the output format, rate, layout,
 * bit rate and a microsecond time base. It also builds a resampler from the config's input side to
 * its output side. After open, encodeAudio resamples each frame, sends every resampled frame to
 * the encoder and hands each returned packet to a consumer; close closes the codec and frees the
 * packet.
 */
package com.obletor.app.media.codec;

import com.obletor.app.media.libav.AvError;
import com.obletor.app.media.libav.JavaCppUtil;
import com.obletor.app.media.services.MediaServices;

import java.io.Closeable;
import java.util.function.Consumer;

import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;

public class AudioEncoder implements Closeable {
    private final avcodec.AVCodecContext audioEncoderContext;
    private final AudioResampler resamplerContext;
    private final avcodec.AVPacket encodedPacket;
    private final avcodec.AVCodec audioEncoder;
    private final MediaServices mediaServices;

    public AudioEncoder(AudioCodecConfig config, MediaServices mediaServices, 
        AudioResamplerInjectory audioResamplerInjectory) {
        
        this.mediaServices = mediaServices;

        //Find encoder
        audioEncoder = mediaServices.findEncoder(config.getCodecId());
        
        //Make sure the encoder supports the output sample rate
        validateSampleRate(config.getOutputSampleRate());
        
        //Create encoder context
        audioEncoderContext = mediaServices.allocateContext(audioEncoder);
        
        audioEncoderContext.bit_rate(config.getOutputBitRate());
        audioEncoderContext.sample_fmt(config.getOutputSampleFormat());
        audioEncoderContext.sample_rate(config.getOutputSampleRate());
        audioEncoderContext.channel_layout(config.getOutputChannelLayout());
        // The channel count is derived from the layout rather than taken from outputChannels.
        audioEncoderContext.channels(mediaServices.getChannelLayoutNumberOfChannels(config.getOutputChannelLayout()));
        
        //Set time base to microsecond
        var time_base = mediaServices.makeQ(1, 1000_000);
        audioEncoderContext.time_base(time_base);
        
        //Create resampler context
        var resamplerConfig = AudioResamplerConfig.builder()
            .inputSampleRate(config.getInputSampleRate())
            .inputSampleFormat(config.getInputSampleFormat())
            .inputChannels(config.getInputChannels())
            .outputSampleRate(config.getOutputSampleRate())
            .outputSampleFormat(config.getOutputSampleFormat())
            .outputChannels(config.getOutputChannels())
            .outputChannelLayout(config.getOutputChannelLayout())
            .outputFrameSize(config.getOutputFrameSize())
            .build();
        resamplerContext = audioResamplerInjectory.createAudioResampler(resamplerConfig);
        
        encodedPacket = mediaServices.allocatePacket();
    }

    /**
     * Walks the encoder's zero-terminated list of rates. A null list means the codec lists no
     * rates, so validSampleRate starts true and the loop is skipped. For the list 44100, 48000, 0,
     * a request for 48000 matches on the second entry, while 22050 reaches the terminating 0 and
     * throws.
     */
    private void validateSampleRate(int requestedSampleRate) {
        IntPointer supportedSampleRates = audioEncoder.supported_samplerates();
        
        int i = 0;
        int sampleRate;
        boolean validSampleRate = !JavaCppUtil.notNull(supportedSampleRates);
        while (JavaCppUtil.notNull(supportedSampleRates)
            && (sampleRate = supportedSampleRates.get(i++)) != 0) {
            if (sampleRate == requestedSampleRate) {
                validSampleRate = true;
                break;
            }
        }
        
        if (!validSampleRate) {
            throw AvError.createAvException("Codec does not support sampleRate=%d", requestedSampleRate);
        }
    }
    
    public void open() {
         avutil.AVDictionary options = mediaServices.getAVDictionaryBuilder().build();
        
        //Open codec
        mediaServices.openCodec(audioEncoderContext, audioEncoder, options);
    }

    public void encodeAudio(avutil.AVFrame decodedFrame, Consumer<avcodec.AVPacket> packetConsumer) {
        resamplerContext.convert(decodedFrame, fltpFrame -> {
            //Send frame to encoder
            mediaServices.sendFrame(audioEncoderContext, fltpFrame);
            
            // Drains every packet the encoder has ready for this frame. The consumer receives the
            // same encodedPacket object each time, so it must use or copy the packet before
            // returning.
            while (mediaServices.receivePacket(audioEncoderContext, encodedPacket) == 0) {
                packetConsumer.accept(encodedPacket);
            }
            
            mediaServices.packetUnref(encodedPacket);
        });
    }
    
    public avutil.AVRational getTimeBase() {
        return audioEncoderContext.time_base();
    }
    
    public avcodec.AVCodecContext getEncoderContext() {
        return audioEncoderContext;
    }

    @Override
    public void close() {
        mediaServices.closeCodec(audioEncoderContext);
        mediaServices.freePacket(encodedPacket);
    }
}
