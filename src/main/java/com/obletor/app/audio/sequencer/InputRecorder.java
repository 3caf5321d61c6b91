package com.obletor.app.audio.sequencer;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.audio.common.InputChannel;
import com.obletor.app.model.track.common.AllTracks;
import com.obletor.app.model.track.owner.OwnerAudioTrack;

import java.util.List;

/**
 * For recording from physical input channels. That is, the audio signals coming
 * from microphones, etc., plugged into the sound card.
 **/
@Singleton
public class InputRecorder
{
	private final RecordPositions recordPositions;
	private final AllTracks allTracks;


	@Inject
	public InputRecorder(RecordPositions recordPositions, AllTracks allTracks)
	{
		this.allTracks = allTracks;
		this.recordPositions = recordPositions;
	}


	public void recordChannel( InputChannel inputChannel)
	{
		// A null channel, as passed from Mixer when an input name has no mapping, records nothing.
		if (inputChannel != null)
		{
			for (OwnerAudioTrack ownerAudioTrack : allTracks.getOwnerAudioTracks())
			{
				if (ownerAudioTrack.isArmed())
				{
					recordChannel(ownerAudioTrack, inputChannel);
				}
			}
		}
	}


	private void recordChannel(OwnerAudioTrack ownerAudioTrack, InputChannel channel)
	{
		// Every positioned recording receives this channel's input, each at its own position,
		// length and offset.
		for (PositionedRecording positionedRecording : recordPositions.getPositionedRecordings())
		{
			// A RecordBuffer for this track for each recording. There is one RecordBuffer for each audio input.
			RecordBuffer[] recordBuffers = positionedRecording.getRecordBuffers(ownerAudioTrack.getId());
			List<String> inputNames = ownerAudioTrack.getInputs();
			for (int channelNumber = 0; channelNumber < recordBuffers.length; channelNumber++)
			{
				// See if record buffer is to record this channel's inputs
				if (channel.getName().equals(inputNames.get(channelNumber)))
				{
					RecordBuffer buffer = recordBuffers[channelNumber];
					int samplePosition = positionedRecording.getPosition();
					int length = positionedRecording.getLength();
					int inputOffset = positionedRecording.getOffset();
					// Each write starts at the recording's position, so every recording gets the
					// input at its own place.
					buffer.position(samplePosition);
					channel.readInput(buffer, length, inputOffset);
				}
			}
		}
	}
}
