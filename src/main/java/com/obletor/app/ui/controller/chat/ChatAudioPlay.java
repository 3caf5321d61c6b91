/*
 * Plays incoming chat audio. Received AAC packets are decoded into stereo frames and put on a
 * queue, which a secondary output processor on the audio driver drains in its buffer callbacks.
 * The constructor both sets up the decoder and starts that processor, so close is what releases
 * the decoder and stops it. Quiet mode and the ring alert are passed straight through to the
 * processor.
 */
package com.obletor.app.ui.controller.chat;

import static org.bytedeco.javacpp.avcodec.AV_CODEC_ID_AAC;
import static org.bytedeco.javacpp.avutil.AV_CH_LAYOUT_STEREO;
import static org.bytedeco.javacpp.avutil.AV_SAMPLE_FMT_FLTP;

import com.google.inject.Inject;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.media.codec.AudioCodecConfig;
import com.obletor.app.media.codec.AudioDecoder;
import com.obletor.app.media.codec.CodecInjectory;
import com.obletor.app.media.util.AudioQueue;
import com.obletor.app.media.util.MediaQueueInjectory;
import com.obletor.core.dto.chat.AudioFrameDto;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ChatAudioPlay {

    private static final int AUDIO_CHANNELS = 2;
    private static final int BUFFER_LENGTH = 256;

    private final AudioDecoder audioDecoder;
    private final AudioQueue incomingChatAudioQueue;
    private final ChatOutputAudioProcessor chatOutputAudioProcessor;
    private final AudioDriver audioDriver;


    @Inject
    public ChatAudioPlay(AudioDriver audioDriver,
                   CodecInjectory audioCodecInjectory,
                   MediaQueueInjectory mediaQueueInjectory,
                   ChatOutputAudioProcessorFactory audioProcessorFactory){

        this.audioDriver = audioDriver;

        // The decoder is configured for 44100 Hz stereo AAC at 64000 bit/s, with planar float
        // output in frames of BUFFER_LENGTH samples. This matches the channel count and length
        // given to the queue and the processor below.
        AudioCodecConfig config = AudioCodecConfig.builder()
                .codecId(AV_CODEC_ID_AAC)
                .inputSampleRate(44100) // sample_rate
                .inputChannelLayout(AV_CH_LAYOUT_STEREO)
                .inputChannels(AUDIO_CHANNELS)
                .outputBitRate(64000)
                .outputSampleRate(44100)
                .outputSampleFormat(AV_SAMPLE_FMT_FLTP)
                .outputChannelLayout(AV_CH_LAYOUT_STEREO)
                .outputChannels(AUDIO_CHANNELS)
                .outputFrameSize(BUFFER_LENGTH)
                .build();

        incomingChatAudioQueue = mediaQueueInjectory.createAudioQueue(AUDIO_CHANNELS,
                BUFFER_LENGTH);
        audioDecoder = audioCodecInjectory.createAudioDecoder(config);
        // The number of secondary output names is passed to the processor as the device's output
        // channel count, which the ring alert uses.
        int deviceOutputChannels = audioDriver.listSecondaryOutputNames().size();

        chatOutputAudioProcessor = audioProcessorFactory.createChatOutputAudioProcessor(incomingChatAudioQueue,
                deviceOutputChannels,
                AUDIO_CHANNELS,
                BUFFER_LENGTH);

        // Started during construction, so the processor is already pulling from the queue before
        // the first packet arrives.
        audioDriver.startSecondaryProcessor(chatOutputAudioProcessor);

    }


    /**
     * Undoes the two resources the constructor set up: the decoder and the running secondary
     * processor.
     */
    public void close() {
        audioDecoder.release();
        audioDriver.stopSecondaryProcessor(chatOutputAudioProcessor);

    }


    public void playFrameDto(AudioFrameDto audioFrameDto) {
        // The decoder hands its decoded output straight to the queue's put, where the output
        // processor picks it up.
        audioDecoder.decodeAudioPacket(audioFrameDto.getByteBuffer(), incomingChatAudioQueue::put);
    }


    public void setQuiet(boolean quiet) {
        chatOutputAudioProcessor.setQuiet(quiet);
    }



    public void startIncomingCallAlert() {
        chatOutputAudioProcessor.startIncomingCallAlert();
    }


    public void stopIncomingCallAlert() {
        chatOutputAudioProcessor.stopIncomingCallAlert();
    }
}
