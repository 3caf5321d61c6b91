/*
 * Holds one sampled buffer per channel for an audio take and keeps a matching array of track
 * output buffers that is rebuilt whenever the take's timing changes. Timing comes from binding to
 * an outside property through configureTiming. The change listener set up in each constructor then
 * builds one AudioTrackOutputBuffer per channel from that channel's samples, the current format,
 * the new timing and the configured crossfade length. The channel count handed to Take equals the
 * length of the buffer array.
 */
package com.obletor.app.model.take;

import com.obletor.app.audio.buffer.SampledAudioBuffer;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.sampled.AudioTrackOutputBuffer;
import com.obletor.core.dto.project.AudioTakeFormatDto;
import com.obletor.core.dto.project.TimingDto;

import java.nio.ByteBuffer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public abstract class AudioTake extends Take {

	/**
	 * Bound to an outside timing property by configureTiming, and each change of its value
	 * triggers a rebuild of trackOutputBuffers.
	 */
	private final ObjectProperty<TimingDto> trackPartTimingProperty = new SimpleObjectProperty<>();
	private final SampledAudioBuffer[] sampledAudioBuffers;
	private AudioTakeFormatDto originalFormat;
	private AudioTakeFormatDto currentFormat;
	/**
	 * Null until the timing property first changes value, so getTrackOutputBuffer and
	 * getTrackOutputBuffers need timing configured first.
	 */
	private AudioTrackOutputBuffer[] trackOutputBuffers;
	private final AudioConfiguration audioConfiguration;

	public AudioTake(SampledAudioBuffer[] audioBuffers, final AudioConfiguration audioConfiguration) {
		super(audioBuffers.length);
		sampledAudioBuffers = audioBuffers;
		this.audioConfiguration = audioConfiguration;
		// This is a change listener, so it runs only when the value changes; binding to a source
		// that already holds a non-null value causes the first build.
		trackPartTimingProperty.addListener((observable, oldValue, newValue) -> {
			updateTrackOutputBuffers(newValue);
		});
	}
	
	public AudioTake(String guid, SampledAudioBuffer[] audioBuffers, final AudioConfiguration audioConfiguration) {
		super(guid, audioBuffers.length);
		sampledAudioBuffers = audioBuffers;
		this.audioConfiguration = audioConfiguration;
		trackPartTimingProperty.addListener((observable, oldValue, newValue) -> {
			updateTrackOutputBuffers(newValue);
		});
	}

	public SampledAudioBuffer getAudioBuffer(final int channelNumber) {
		return sampledAudioBuffers[channelNumber];
	}
	
	public AudioTrackOutputBuffer getTrackOutputBuffer(final int channelNumber) {
		return trackOutputBuffers[channelNumber];
	}
	
	public AudioTrackOutputBuffer[] getTrackOutputBuffers() {
		return trackOutputBuffers;
	}
	
	public SampledAudioBuffer[] getAudioBuffers() {
		return sampledAudioBuffers;
	}

	/**
	 * Returns one read-only view per channel and rewinds each view to position zero, so a reader
	 * starts at the first byte whatever position it had before.
	 */
	public ByteBuffer[] getReadOnlyAudioBuffers() {
		final int numberOfChannels = getNumberOfChannels();
		final ByteBuffer[] readOnlyBuffer = new ByteBuffer[numberOfChannels];
		for (int i = 0; i < numberOfChannels; i++) {
			ByteBuffer audioBuffer = getAudioBuffer(i).asReadOnlyBuffer();
			audioBuffer.rewind();
			readOnlyBuffer[i] = audioBuffer;
		}
		return readOnlyBuffer;
	}

	/**
	 * The length is the largest capacity among the channel buffers, so channels of different sizes
	 * report the longest one; capacities 4096 and 8192 give 8192, and an empty buffer array gives
	 * 0.
	 */
	public int getLength() {
		int maxCapacity = 0;
		for (SampledAudioBuffer buffer : sampledAudioBuffers) {
			int capacity = buffer.capacity();
			if (capacity > maxCapacity) {
				maxCapacity = capacity;
			}
		}
		return maxCapacity;
	}

	public AudioTakeFormatDto getOriginalFormat() {
		return originalFormat;
	}

	public void setOriginalFormat(AudioTakeFormatDto audioTakeFormat) {
		originalFormat = audioTakeFormat;
	}
	
	public AudioTakeFormatDto getCurrentFormat() {
		return currentFormat;
	}
	
	public void setCurrentFormat(AudioTakeFormatDto audioTakeFormat) {
		currentFormat = audioTakeFormat;
	}
	
	public ReadOnlyObjectProperty<TimingDto> timingProperty() {
		return trackPartTimingProperty;
	}

	public TimingDto getTiming() {
		return trackPartTimingProperty.get();
	}
	
	/**
	 * Binding replaces any earlier binding and leaves the timing read-only from this side; the
	 * listener then rebuilds the output buffers on each change of the bound source.
	 */
	public void configureTiming(ObjectProperty<TimingDto> timingProperty) {
		trackPartTimingProperty.bind(timingProperty);
	}
	
	/**
	 * Builds a new array each time instead of updating the old entries, using currentFormat as it
	 * stands at that moment; a later setCurrentFormat on its own does not rebuild them.
	 */
	private void updateTrackOutputBuffers(TimingDto partTiming) {
		trackOutputBuffers = new AudioTrackOutputBuffer[sampledAudioBuffers.length];		
		for (int channel = 0; channel < sampledAudioBuffers.length; channel++) {
			AudioTrackOutputBuffer trackOutputBuffer = new AudioTrackOutputBuffer(sampledAudioBuffers[channel], currentFormat, partTiming, audioConfiguration.getCrossfadeLength());
			trackOutputBuffers[channel] = trackOutputBuffer;
		}
	}
}
