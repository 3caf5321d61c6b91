/*
 * Decodes compressed audio and resamples each decoded frame before handing it on. The constructor
 * sets the input rate, layout and channel count on the inherited context, opens the codec, and
 * only then builds a resampler. The resampler's input side is read back from the opened context
 * and its output side comes from the config.
 */
package com.obletor.app.media.codec;

import com.obletor.app.media.libav.AvCodecLib;
import com.obletor.app.media.libav.AvUtilLib;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;

public class AudioDecoder extends AbstractDecoder {
    private final AudioResampler resamplerContext;

    public AudioDecoder(AudioCodecConfig config, 
        AvCodecLib avCodecLib, 
        AvUtilLib avUtilLib, 
        AudioResamplerInjectory audioResamplerInjectory) {
        
        super(config.getCodecId(), avCodecLib, avUtilLib);

        //Set options
        codecContext.sample_rate(config.getInputSampleRate());
        codecContext.channel_layout(config.getInputChannelLayout());
        codecContext.channels(config.getInputChannels());

        avutil.AVDictionary options = avCodecLib.getAVDictionaryBuilder().build();
        
        //Open
        avCodecLib.openCodec(codecContext, codec, options);
        
        //Create resampler context
        var resampleConfig = AudioResamplerConfig.builder()
            .inputSampleRate(codecContext.sample_rate())
            .inputSampleFormat(codecContext.sample_fmt())
            .inputChannels(codecContext.channels())
            .outputSampleRate(config.getOutputSampleRate())
            .outputSampleFormat(config.getOutputSampleFormat())
            .outputChannels(config.getOutputChannels())
            .outputChannelLayout(config.getOutputChannelLayout())
            .outputFrameSize(config.getOutputFrameSize())
            .build();
        resamplerContext = audioResamplerInjectory.createAudioResampler(resampleConfig);
        
        // Set after the resampler exists, because decodePacket does nothing until this is true and
        // its callback uses the resampler.
        isOpen = true;
    }
    
    /**
     * Points the shared decoderPacket at the buffer's remaining bytes and decodes. It then closes
     * the pointer and unreferences the packet so the next call starts from an empty packet.
     */
    public void decodeAudioPacket(ByteBuffer packetBuffer, Consumer<avutil.AVFrame> callback) {
        int packetSize = packetBuffer.remaining();
        BytePointer inputBuffer = new BytePointer(packetBuffer);

        //Set in packet
        decoderPacket.data(inputBuffer);
        decoderPacket.size(packetSize);
        
        decodeAudioPacket(decoderPacket, callback);

        //Free packet
        inputBuffer.close();
        avCodecLib.packetUnref(decoderPacket);
    }
    
    public void decodeAudioPacket(avcodec.AVPacket packet, Consumer<avutil.AVFrame> callback) {
        // One decoded frame may yield zero, one or several resampled frames, depending on how many
        // samples the resampler's FIFO then holds.
        decodePacket(packet, frame -> resamplerContext.convert(frame, callback));
    }
}
