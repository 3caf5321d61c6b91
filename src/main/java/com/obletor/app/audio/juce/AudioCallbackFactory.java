/*
 * Creates audio device callbacks bound to fixed input and output channel counts and an error
 * handler; as a Guice singleton, one factory instance is shared through injection.
 */
package com.obletor.app.audio.juce;

import com.google.inject.Singleton;

import java.util.function.Consumer;

@Singleton
public class AudioCallbackFactory {

    public AudioProcessorCallback createAudioProcessorCallback(int inputChannels, int outputChannels,
                                                               Consumer<String> processorErrorHandler) {
        return new AudioProcessorCallback(inputChannels, outputChannels, processorErrorHandler);
    }
}
