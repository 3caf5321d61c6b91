/*
 * Guice singleton that builds PrimaryAudioProcessor instances: the caller supplies the channel
 * lists and latency offset, while the looper, audio configuration, channel mapper and swap timer
 * come from injected providers, fetched on each createAudioProcessor call rather than at injection
 * time.
 */
package com.obletor.app.audio.common;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.Looper;

import java.util.List;

@Singleton
public class PrimaryAudioProcessorInjectory {

	private final Provider<Looper> looperProvider;
	private final Provider<AudioConfiguration> audioConfigurationProvider;
	private final Provider<ChannelMapper> channelMapperProvider;
	private final Provider<AudioBufferSwapTimer> audioTimerProvider;
	
	@Inject
	public PrimaryAudioProcessorInjectory(Provider<Looper> looperProvider, Provider<AudioConfiguration> audioConfigurationProvider,
		Provider<ChannelMapper> channelMapperProvider, Provider<AudioBufferSwapTimer> audioTimerProvider) {
		this.looperProvider = looperProvider;
		this.audioConfigurationProvider = audioConfigurationProvider;
		this.channelMapperProvider = channelMapperProvider;
		this.audioTimerProvider = audioTimerProvider;
	}
	
	/**
	 * Each call returns a new processor; whether processors share collaborators depends on how the
	 * four providers are bound.
	 */
	public PrimaryAudioProcessor createAudioProcessor(List<AudioInputChannel> inputChannels, List<AudioOutputChannel> outputChannels, int latencyOffset) {
		return new PrimaryAudioProcessor(
			inputChannels,
			outputChannels,
			latencyOffset,
			looperProvider.get(),
			audioConfigurationProvider.get(),
			channelMapperProvider.get(),
			audioTimerProvider.get()
		);
	}
}
