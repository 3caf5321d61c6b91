/*
 * Wraps a sampled buffer in a looping adapter built from the take format, part timing and
 * crossfade length, and scales its samples by a part crossfader that can be swapped. getSample
 * applies the crossfader's level, while getFloat, available and capacity pass straight through to
 * the adapter with no crossfade.
 */
package com.obletor.app.audio.sampled;

import com.obletor.app.audio.buffer.SampledAudioBuffer;
import com.obletor.app.audio.buffer.VisualAudioBuffer;
import com.obletor.app.audio.crossfade.LoopedAudioBufferAdapter;
import com.obletor.app.audio.crossfade.NonCrossfader;
import com.obletor.app.audio.crossfade.TrackPartCrossfader;
import com.obletor.core.dto.project.AudioTakeFormatDto;
import com.obletor.core.dto.project.TimingDto;

/**
 * Sampled buffer for audio track outputs, with support for loops and crossfades.
 */
public class AudioTrackOutputBuffer implements VisualAudioBuffer
{
	private final LoopedAudioBufferAdapter bufferAdapter;
	private TrackPartCrossfader trackPartCrossfader;

	
	public AudioTrackOutputBuffer(SampledAudioBuffer audioBuffer, AudioTakeFormatDto takeFormat,
		TimingDto partTiming, int crossfadeLength)
	{
		bufferAdapter = new LoopedAudioBufferAdapter(audioBuffer, takeFormat, partTiming, crossfadeLength);
		// Default until setTrackPartCrossfader installs another one.
		trackPartCrossfader = new NonCrossfader();
	}


	public float getSample(int position, boolean enteringLoop, boolean exitingLoop)
	{
		float outputSample = bufferAdapter.getFloat(position);
		// The crossfader gets the same position plus the loop entry and exit flags, and its level
		// multiplies the raw sample, so a level of 0.5 halves it.
		float crossfadeLevel = trackPartCrossfader.getLevel(position, enteringLoop, exitingLoop);
		return crossfadeLevel * outputSample;
	}


	/**
	 * Instruct the output buffer to crossfade with a track buffer for another part.
	 * @param crossfader The crossfader.
	 */
	public void setTrackPartCrossfader( TrackPartCrossfader crossfader )
	{
		this.trackPartCrossfader = crossfader;
	}


	@Override
	public float getFloat( int samplePosition )
	{
		return bufferAdapter.getFloat(samplePosition);
	}


	@Override
	public int available()
	{
		return bufferAdapter.available();
	}


	@Override
	public int capacity()
	{
		return bufferAdapter.capacity();
	}
}
