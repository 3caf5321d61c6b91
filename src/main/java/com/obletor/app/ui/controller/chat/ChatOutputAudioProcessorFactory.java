/*
 * Creates output processors for chat playback, each with a looping ring sound built from the
 * sounds service's ring buffer. The queue and channel settings it is given are passed through
 * unchanged.
 */
package com.obletor.app.ui.controller.chat;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.sounds.SoundsService;
import com.obletor.app.audio.sounds.StereoAudioLoop;
import com.obletor.app.media.util.AudioQueue;

import java.nio.ByteBuffer;

@Singleton
public class ChatOutputAudioProcessorFactory {


    private static final int STEREO = 2;
    private static final int SAMPLE_PERIOD = 44100;


    private final SoundsService soundsService;


    @Inject
    public ChatOutputAudioProcessorFactory(SoundsService soundsService){
        this.soundsService = soundsService;
    }


    public ChatOutputAudioProcessor createChatOutputAudioProcessor(AudioQueue incomingChatAudioQueue,
                                                                          int deviceOutputChannels,
                                                                          int audioChannels,
                                                                          int bufferLength){
        ByteBuffer soundBuffer = soundsService.getSoundBuffer("ring");
        // A new loop object is built on each call. Its second argument is SAMPLE_PERIOD times
        // STEREO, which is 44100 × 2 = 88200.
        StereoAudioLoop audioLoop = new StereoAudioLoop(soundBuffer, SAMPLE_PERIOD * STEREO);

        return new ChatOutputAudioProcessor(incomingChatAudioQueue, audioLoop, deviceOutputChannels, audioChannels, bufferLength);
    }
}
