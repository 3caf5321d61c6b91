/*
 * Builds `DeviceManager` instances, resolving each of the five collaborators from a Guice provider
 * only when `createDeviceManager` is called rather than at injection time. Each call constructs a
 * new `DeviceManager`, and callers must still call its `initialize` method before using it.
 */
package com.obletor.app.audio.juce;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.javacpp.media.juce.JuceAudioDevices;
import com.obletor.javacpp.media.juce.JuceAudioQueue;
import com.obletor.javacpp.media.juce.JuceSampleRateAdapter;

@Singleton
public class DeviceManagerFactory {
    private final Provider<JuceAudioDevices.AudioDeviceManagerFactory> audioDeviceManagerFactory;

    private final Provider<JuceSampleRateAdapter.SampleRateAdapterFactory> sampleRateAdapterFactoryProvider;

    private final Provider<AudioConfiguration> audioConfigurationProvider;

    private final Provider<JuceAudioQueue.AsyncQueueCallbackFactory> asyncQueueCallbackFactoryProvider;

    private final Provider<AudioCallbackFactory> audioCallbackFactoryProvider;

    @Inject
    public DeviceManagerFactory(Provider<JuceAudioDevices.AudioDeviceManagerFactory> audioDeviceManagerFactory,
                                Provider<JuceSampleRateAdapter.SampleRateAdapterFactory> sampleRateAdapterFactoryProvider,
                                Provider<AudioConfiguration> audioConfigurationProvider,
                                Provider<JuceAudioQueue.AsyncQueueCallbackFactory> asyncQueueCallbackFactoryProvider,
                                Provider<AudioCallbackFactory> audioCallbackFactoryProvider) {
        this.audioDeviceManagerFactory = audioDeviceManagerFactory;
        this.sampleRateAdapterFactoryProvider = sampleRateAdapterFactoryProvider;
        this.audioConfigurationProvider = audioConfigurationProvider;
        this.asyncQueueCallbackFactoryProvider = asyncQueueCallbackFactoryProvider;
        this.audioCallbackFactoryProvider = audioCallbackFactoryProvider;
    }

    /**
     * Providers are queried on every call, so whether two managers share a collaborator depends
     * only on that collaborator's binding scope.
     */
    public DeviceManager createDeviceManager() {
        // Arguments follow the parameter order of the `DeviceManager` constructor, where
        // configuration comes second, not the order of this constructor.
        return new DeviceManager(audioDeviceManagerFactory.get(), audioConfigurationProvider.get(),
                sampleRateAdapterFactoryProvider.get(), asyncQueueCallbackFactoryProvider.get(),
                audioCallbackFactoryProvider.get());
    }
}
