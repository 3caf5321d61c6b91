/*
 * A Guice singleton that builds AudioResampler instances, fetching the avutil and swresample
 * wrappers from their providers on every call.
 */
package com.obletor.app.media.codec;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.media.libav.AvUtilLib;
import com.obletor.app.media.libav.SwResampleLib;

@Singleton
public class AudioResamplerInjectory {
    private final Provider<AvUtilLib> avUtilLibProvider;
    private final Provider<SwResampleLib> swResampleLibProvider;

    @Inject
    public AudioResamplerInjectory(Provider<AvUtilLib> avUtilLibProvider, Provider<SwResampleLib> swResampleLibProvider) {
        this.avUtilLibProvider = avUtilLibProvider;
        this.swResampleLibProvider = swResampleLibProvider;
    }
        
    /**
     * Every call returns a new resampler with its own FIFO, frames and timestamp state, so
     * resamplers made here never share that state.
     */
    public AudioResampler createAudioResampler(AudioResamplerConfig config) {
        return new AudioResampler(config, avUtilLibProvider.get(), swResampleLibProvider.get());
    }
}
