/*
 * An audio callback that fills the output buffer from the decoded chat queue, taking one queued
 * frame per call and scaling it down in quiet mode. It plays a looping ring sound only on calls
 * where no chat audio is waiting. The quiet and alert flags are atomics so they can be switched
 * from outside the callback.
 */
package com.obletor.app.ui.controller.chat;

import com.obletor.app.audio.common.AudioProcessor;
import com.obletor.app.audio.sounds.StereoAudioLoop;
import com.obletor.app.media.util.AudioQueue;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

class ChatOutputAudioProcessor implements AudioProcessor {

    /**
     * Divisor applied to each sample in quiet mode; a sample of 0.8 becomes 0.04.
     */
    private static final int QUITE = 20;

    private final int bufferLength;
    private final AudioQueue incomingChatAudioQueue;
    private final StereoAudioLoop audioLoop;
    private final int deviceOutputChannels;
    private final int audioChannels;

    private final AtomicBoolean quiet = new AtomicBoolean(false);
    private final AtomicBoolean playIncomingAlert = new AtomicBoolean(false);

    public ChatOutputAudioProcessor(AudioQueue incomingChatAudioQueue,
                                    StereoAudioLoop audioLoop,
                                    int deviceOutputChannels,
                                    int audioChannels,
                                    int bufferLength) {
        this.incomingChatAudioQueue = incomingChatAudioQueue;
        this.audioLoop = audioLoop;
        this.deviceOutputChannels = deviceOutputChannels;
        this.audioChannels = audioChannels;
        this.bufferLength = bufferLength;
    }

    public void setQuiet(boolean quiet){
        this.quiet.set(quiet);
    }

    @Override
    public void updateLatencies(double sampleRate, double inputLatency, double outputLatency) {}


    @Override
    public void updateLatencies(int inputSamples, int outputSamples) {}


    @Override
    public void processBuffers(float[] inputBuffer, float[] outputBuffer, boolean mixOutput) {

        // Read once, so the whole buffer uses one mode even if setQuiet changes during the
        // callback.
        boolean quiteMode = quiet.get();
        if (incomingChatAudioQueue.hasAvailable()) {

            FloatBuffer[] values = incomingChatAudioQueue.getNextAsFloatBuffers();

            for (int position = 0; position < bufferLength; position++) {
                for (int channel = 0; channel < audioChannels; channel++) {
                    // Output is laid out one channel after another. With bufferLength 256, channel
                    // 0 fills indices 0 to 255 and channel 1 fills 256 to 511, so position 3 of
                    // channel 1 lands at 259.
                    int channelPosition = position + (channel * bufferLength);

                    float value;
                    if(quiteMode) {
                        // get() advances that channel's buffer, so the samples are consumed in
                        // position order.
                        value = values[channel].get() / QUITE;
                    } else {
                        value = values[channel].get();
                    }

                    // With mixOutput the chat sample is added to what is already in the buffer;
                    // otherwise it replaces it.
                    if(mixOutput) {
                        outputBuffer[channelPosition] += value;
                    } else {
                        outputBuffer[channelPosition] = value;
                    }
                }
            }

        } else if (playIncomingAlert.get()) {
            // Chat audio takes priority, so the ring plays only when the queue is empty. When
            // neither applies, the output buffer is left as it was.
            audioLoop.getAudio(outputBuffer, audioChannels, deviceOutputChannels);
        }

    }


    public void startIncomingCallAlert() {
        // Reset makes each alert start from the beginning of the ring sound.
        audioLoop.reset();
        playIncomingAlert.set(true);
    }


    public void stopIncomingCallAlert() {
        playIncomingAlert.set(false);
    }
}
