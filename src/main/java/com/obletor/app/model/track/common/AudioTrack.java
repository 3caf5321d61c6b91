/*
 * Mixes recorded audio takes into mapped output channels for each part location being played. For
 * every location that is not a count-off, and every requested channel that this track outputs to,
 * it takes the current take of that part. It then picks a take channel from the track's output
 * index and adds the attenuated samples into the output channel's mix buffer.
 */
package com.obletor.app.model.track.common;

import com.obletor.app.audio.common.ChannelMapper;
import com.obletor.app.audio.common.OutputChannel;
import com.obletor.app.audio.common.OutputMixBuffer;
import com.obletor.app.audio.sampled.AudioTrackOutputBuffer;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.audio.util.Attenuator;
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.model.track.trackpart.AudioTrackPart;

import java.util.List;
import java.util.Set;

public abstract class AudioTrack<TrackPartT extends AudioTrackPart<TakeT>, TakeT extends AudioTake>
    extends Track<TrackPartT, TakeT> {

  public AudioTrack(List<String> outputs,
                    AudioLocation location,
                    TrackPartFactory<TrackPartT, TakeT> trackPartFactory) {
    super(outputs, location, trackPartFactory);
  }

  public AudioTrack(String id,
                    List<String> outputs,
                    AudioLocation location,
                    TrackPartFactory<TrackPartT, TakeT> trackPartFactory) {
    super(id, outputs, location, trackPartFactory);
  }

  public void playAudioForChannels(ChannelMapper channelMapper, Set<String> channelNames, PlayLocations partLocations) {
    for (var partLocation : partLocations) {
      playAudioForChannels(channelMapper, channelNames, partLocation);
    }
  }

  /**
   * Nothing is mixed when the channel is not one of this track's outputs, the part has no current
   * take, the track is muted or archived, or the channel mapper returns null.
   */
  public void playAudioForChannels(ChannelMapper channelMapper, Set<String> channelNames, PartLocation partLocation) {
    if (partLocation.isCountOff()) {
      return;
    }
    var partId = partLocation.getPartId();
    for (var channelName : channelNames) {
      if (hasAudioForOutput(partId, channelName)) {
        var trackPart = getTrackPartByPartId(partId);
        var currentTake = trackPart.getCurrentTake();
        int channelNumber = outputChannelNumbers.get(channelName);
        var outputChannel = channelMapper.getMappedOutput(channelName, channelNumber);
        if (outputChannel != null) {
          // Wraps the track's output index onto the take's channels: output 1 of a mono take reads
          // take channel 0, while on a stereo take output 1 reads channel 1 and output 2 reads
          // channel 0.
          int takeChannelNumber = channelNumber % currentTake.getNumberOfChannels();
          var audioBuffer = currentTake.getTrackOutputBuffer(takeChannelNumber);
          mixOutput(audioBuffer, outputChannel, partLocation);
        }
      }
    }
  }

  private void mixOutput(AudioTrackOutputBuffer audioBuffer,
                         OutputChannel outputChannel,
                         PartLocation partLocation) {
    var mixBuffer = outputChannel.getMixBuffer();
    int level = getLevel();
    int samplePosition = partLocation.getPosition();
    int playLength = partLocation.getLength();
    boolean enteringLoop = partLocation.isEnteringLoop();
    boolean exitingLoop = partLocation.isExitingLoop();
    var mix = mixBuffer.getMix();
    // Adds rather than overwrites, so several tracks and parts sum into one mix. The mix is
    // written from index 0, while the take is read from the location's position onward, with both
    // loop flags passed to every read.
    for (int i = 0; i < playLength; i++) {
      mix[i] += Attenuator.attenuate(audioBuffer.getSample(samplePosition++, enteringLoop, exitingLoop), level);
    }
  }
}
