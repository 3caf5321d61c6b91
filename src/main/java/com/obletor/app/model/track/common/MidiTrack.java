/*
 * Turns the MIDI notes of a track's current takes into synthesized audio and mixes it into mapped
 * output channels. Each playback call first gathers the note events in the play window of every
 * non-count-off part that has a current take. The track's synth generator then renders one buffer
 * length from those events. For each requested output channel, the generator is wrapped in a fresh
 * play buffer for that channel index, and the attenuated samples are added into the channel's mix
 * buffer. The generator is created once per track from the given instrument and shared by all its
 * channels.
 */
package com.obletor.app.model.track.common;

import com.audiozirrus.javacpp.media.midi.MidiEvent;
import com.obletor.app.audio.buffer.MidiPlayBuffer;
import com.obletor.app.audio.buffer.MidiPlayBufferFactory;
import com.obletor.app.audio.buffer.SynthAudioGenerator;
import com.obletor.app.audio.buffer.SynthAudioGeneratorFactory;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.common.ChannelMapper;
import com.obletor.app.audio.common.OutputChannel;
import com.obletor.app.audio.common.OutputMixBuffer;
import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.app.audio.midi.MidiTrackOutputBuffer;
import com.obletor.app.audio.midi.SynthInstrument;
import com.obletor.app.audio.midi.TimingPositionedNotes;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.audio.sequencer.PlayLocations;
import com.obletor.app.audio.util.Attenuator;
import com.obletor.app.model.take.MidiTake;
import com.obletor.app.model.track.trackpart.MidiTrackPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class MidiTrack<TrackPartT extends MidiTrackPart<TakeT>, TakeT extends MidiTake>
    extends Track<TrackPartT, TakeT> {

  private final MidiPlayBufferFactory midiPlayBufferFactory;
  private final SynthAudioGenerator audioGenerator;
  private final AudioConfiguration audioConfiguration;

  public MidiTrack(List<String> outputs,
                   AudioLocation location,
                   MidiPlayBufferFactory midiPlayBufferFactory,
                   SynthAudioGeneratorFactory synthAudioGeneratorFactory,
                   SynthInstrument synthInstrument,
                   TrackPartFactory<TrackPartT, TakeT> trackPartFactory,
                   AudioConfiguration audioConfiguration) {
    super(outputs, location, trackPartFactory);
    this.midiPlayBufferFactory = midiPlayBufferFactory;
    this.audioConfiguration = audioConfiguration;
    this.audioGenerator = synthAudioGeneratorFactory.createSynthAudioGenerator(synthInstrument);
  }

  public MidiTrack(String id,
                    List<String> outputs,
                    AudioLocation location,
                    MidiPlayBufferFactory midiPlayBufferFactory,
                    SynthAudioGeneratorFactory synthAudioGeneratorFactory,
                    SynthInstrument synthInstrument,
                    TrackPartFactory<TrackPartT, TakeT> trackPartFactory,
                    AudioConfiguration audioConfiguration) {
    super(id, outputs, location, trackPartFactory);
    this.midiPlayBufferFactory = midiPlayBufferFactory;
    this.audioConfiguration = audioConfiguration;
    this.audioGenerator = synthAudioGeneratorFactory.createSynthAudioGenerator(synthInstrument);
  }

  public void playAudioForChannels(ChannelMapper channelMapper, Set<String> channelNames, PlayLocations partLocations) {
    // Synthesis runs before the channel checks, so notes are rendered for this buffer even when
    // the track is muted, archived or has no mapped output.
    generateSynthAudio(partLocations);
    for (var channelName : channelNames) {
      // Unlike the audio track, this check ignores parts, because parts without a current take
      // were already skipped during synthesis.
      if (hasAudioForOutput(channelName)) {
        int channelNumber = outputChannelNumbers.get(channelName);
        var outputChannel = channelMapper.getMappedOutput(channelName, channelNumber);
        if (outputChannel != null) {
          var audioBuffer = getAudioBufferForChannel(channelName);
          mixOutput(audioBuffer, outputChannel);
        }
      }
    }
  }

  public void clearSynthAudio() {
    audioGenerator.clearSynthAudio();
  }

  /**
   * Looks only at mute and archive state, not at outputs or takes.
   */
  public boolean hasAudio() {
    return !isMuted() && !isArchived();
  }

  /**
   * Expects the part to have a track part with a current take; generateSynthAudio checks
   * hasTakeForPartId before it reaches here.
   */
  protected MidiSequence getCurrentSequence(String partId) {
    var trackPart = getTrackPartByPartId(partId);
    var currentTake = trackPart.getCurrentTake();
    return currentTake.getSequence();
  }

  /**
   * Builds a new play buffer and wrapper on every call, one per mixed channel per playback call,
   * keyed by the channel's index in the track outputs.
   */
  private MidiTrackOutputBuffer getAudioBufferForChannel(String channelName) {
    int channelNumber = outputChannelNumbers.get(channelName);
    var audioBuffer = midiPlayBufferFactory.createMidiPlayBuffer(audioGenerator, channelNumber);
    var trackAudioBuffer = new MidiTrackOutputBuffer(audioBuffer);
    return trackAudioBuffer;
  }

  private void mixOutput(MidiTrackOutputBuffer audioBuffer, OutputChannel outputChannel) {
    var mixBuffer = outputChannel.getMixBuffer();
    var mix = mixBuffer.getMix();
    int level = getLevel();
    // Reads exactly one configured buffer length of samples and adds them into the mix from index
    // 0.
    for (int i = 0; i < audioConfiguration.getBufferLength(); i++) {
      mix[i] += Attenuator.attenuate(audioBuffer.getSample(), level);
    }
  }

  private void generateSynthAudio(PlayLocations partLocations) {
    List<MidiEvent> allNotes = new ArrayList<>();

    for (var partLocation : partLocations) {
      // Count-off locations and parts without a current take contribute no notes; events from
      // several locations are appended in iteration order.
      if (hasTakeForPartId(partLocation.getPartId()) && !partLocation.isCountOff()) {
        List<MidiEvent> partNotes = getMidiNotesAtLocation(partLocation);
        allNotes.addAll(partNotes);
      }
    }
    int bufferSize = audioConfiguration.getBufferLength();
    // An empty note list is still handed to the generator for the full buffer length.
    audioGenerator.generateAudio(allNotes, bufferSize);
  }

  private List<MidiEvent> getMidiNotesAtLocation(PartLocation partLocation) {
    var sequence = getCurrentSequence(partLocation.getPartId());
    var timingPositionedNotes = sequence.getTimingPositionedNotes();
    var notes = timingPositionedNotes.getEventsAtWindow(partLocation);
    return notes;
  }
}
