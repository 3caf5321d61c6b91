package com.obletor.app.audio.sequencer;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.common.ChannelMapper;
import com.obletor.app.audio.common.InputChannel;
import com.obletor.app.audio.common.OutputChannel;
import com.obletor.app.audio.master.MasterOutput;
import com.obletor.app.model.track.common.AllTracks;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.app.model.track.common.MidiTrack;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrack;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles mixing audio and MIDI, and playback of the metronome.
 */
@Singleton
public class Mixer
{
	/**
	 * Enabled by default, so every active output also gets writeDebugOutput until
	 * enableDebug(false) is called.
	 */
	private boolean debug = true;
	private static final Logger LOG = LoggerFactory.getLogger(Mixer.class);
	private final AllTracks allTracks;
	private final ChannelMapper channelMapper;
	private final AudioLocation audioLocation;
	private final ClickTonePlayer clickTonePlayer;
	private final AudioDetectionControl detectionControl;
	private final InputRecorder inputRecorder;
	private final MasterOutput masterOutput;


	@Inject
	public Mixer(AllTracks allTracks, ChannelMapper channelMapper, AudioLocation audioLocation,
		ClickTonePlayer clickTonePlayer, AudioDetectionControl detectionControl,
		InputRecorder inputRecorder, MasterOutput masterOutput)
	{
		this.allTracks = allTracks;
		this.channelMapper = channelMapper;
		this.audioLocation = audioLocation;
		this.clickTonePlayer = clickTonePlayer;
		this.detectionControl = detectionControl;
		this.inputRecorder = inputRecorder;
		this.masterOutput = masterOutput;
	}


	public void enableDebug( boolean debug )
	{
		this.debug = debug;
	}


	void clearMixBuffers()
	{
		// Clear output buffers so we can sum audio into them as we go
		for (OutputChannel channel : channelMapper.getOutputs())
		{
			channel.clearMixBuffer();
		}
	}


	void processOutputs(Set<String> channelNames, boolean recording)
	{
		PlayLocations partLocations = audioLocation.getPlayLocations();

		// Audio tracks controllable from this project (i.e., not remote display tracks)
		for (OwnerAudioTrack ownerAudioTrack : allTracks.getOwnerAudioTracks())
		{
			// While recording, an owner audio track plays only if
			// shouldPlayAudioForTrackWhileRecording allows it. Remote tracks are never muted this
			// way.
			if (!recording || shouldPlayAudioForTrackWhileRecording(ownerAudioTrack))
			{
				playAudioForChannels(ownerAudioTrack, channelNames, partLocations);
			}
		}

		// All remote audio tracks
		for (RemoteAudioTrack track : allTracks.getRemoteAudioTracks())
		{
			playAudioForChannels(track, channelNames, partLocations);
		}

		// MIDI tracks controllable from this project (i.e., not remote display tracks)
		for (OwnerMidiTrack ownerMidiTrack : allTracks.getOwnerMidiTracks())
		{
			playMidiForChannels(ownerMidiTrack, channelNames, partLocations);
		}

		// All remote MIDI tracks
		for (RemoteMidiTrack track : allTracks.getRemoteMidiTracks())
		{
			playMidiForChannels(track, channelNames, partLocations);
		}

		// The count-off replaces the click, so the click tone never plays during a count-off part.
		partLocations.getCurrentPart().ifPresent(playPartLocation ->
		{
			if (playPartLocation.isCountOff())
			{
				processCountOff(channelNames, playPartLocation);
			}
			else
			{
				processClickTone(channelNames, playPartLocation);
			}
		});
	}


	/**
	 * Clear synth buffers on midi tracks.  Will silence synths when stopped.
	 */
	void clearSynthAudio()
	{
		for (OwnerMidiTrack ownerMidiTrack : allTracks.getOwnerMidiTracks())
		{
			ownerMidiTrack.clearSynthAudio();
		}

		for (RemoteMidiTrack remoteMidiTrack : allTracks.getRemoteMidiTracks())
		{
			remoteMidiTrack.clearSynthAudio();
		}
	}


	private void playAudioForChannels( AudioTrack<?, ?> track, Set<String> channelNames, PlayLocations partLocations )
	{
		if (trackHasAudioToPlay(track)) {
			track.playAudioForChannels(channelMapper, channelNames, partLocations);
		}
	}


	private void playMidiForChannels( MidiTrack<?, ?> track, Set<String> channelNames, PlayLocations partLocations )
	{
		if (trackHasAudioToPlay(track)) {
			track.playAudioForChannels(channelMapper, channelNames, partLocations);
		}
	}


	void writeMixesToOutputs(Set<String> activeChannels)
	{
		// Read once, so toggling debug mid-loop cannot apply to only some of the channels.
		boolean doDebug = debug;
		for (String activeChannel : activeChannels)
		{
			OutputChannel outputChannel = channelMapper.getOutput(activeChannel);
			// Names without a mapped output are skipped silently.
			if (outputChannel != null)
			{
				outputChannel.writeMixToOutputs(masterOutput.getVolumeProperty());
				if (doDebug) {
					outputChannel.writeDebugOutput();
				}
			}
		}
	}


	void processInputs( Set<String> activeChannels )
	{
		// Record audio from all input channels in use
		try
		{
			// Record from each input channel
			for (String channel : activeChannels)
			{
				processInputChannel(channel);
			}
		}
		catch (Exception e)
		{
			// Don't stop the mixer
			LOG.error("Exception while processing inputs.", e);
		}
	}


	/**
	 * Play the count-off audio.
	 * @param partLocation the current part location.
	 */
	private void processCountOff( Set<String> channelNames, PartLocation partLocation)
	{
		clickTonePlayer.playCountOffAudio(channelMapper, channelNames, partLocation);
	}


	private void processClickTone( Set<String> channelNames, PartLocation partLocation )
	{
		if (clickTonePlayer.isEnabled()) {
			clickTonePlayer.playClickAudio(channelMapper, channelNames, partLocation);
		}
	}


	/**
	 * Test if solo or if no tracks are soloed
	 * @param track The track evaluate
	 * @return True if track can play audio. False, otherwise.
	 */
	private boolean trackHasAudioToPlay( Track<?, ?> track )
	{
		// With no soloed tracks everything plays; otherwise only soloed tracks play.
		return !allTracks.isAnyTrackSolo() || track.isSolo();
	}


	private void processInputChannel( String channel )
	{
		InputChannel inputChannel = channelMapper.getInput(channel);
		inputRecorder.recordChannel(inputChannel);
	}


	/**
	 * Test if audio track should feed speakers.
	 * @param ownerAudioTrack The track to evaluate.
	 * @return True if signal should not be all muted. False, otherwise.
	 */
	boolean shouldPlayAudioForTrackWhileRecording( OwnerAudioTrack ownerAudioTrack)
	{
		if (!ownerAudioTrack.isArmed())
		{
			return true;
		}

		if (!detectionControl.isEnabled())
		{
			return false;
		}

		boolean audioDetected = ownerAudioTrack.getInputs().stream()
			.anyMatch(i -> channelMapper.getInput(i).getAudioLevel().isDetectingInput());
		return !audioDetected;
	}
}
