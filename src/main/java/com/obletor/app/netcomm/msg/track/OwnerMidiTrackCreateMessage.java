/*
 * Handles an incoming create message for a MIDI track owned by another participant. It reads the
 * DTO and finds that owner's remote tracks in the message's project. If no MIDI track with the
 * DTO's id exists, it opens two outputs and adds a new remote MIDI track with their names.
 * Otherwise it only renames the existing track. The audio driver and default choices are held
 * solely for opening those outputs.
 */
package com.obletor.app.netcomm.msg.track;

import com.obletor.app.audio.common.AudioDefaults;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.common.OutputChannel;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.MidiTrackDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

import java.util.Arrays;

public class OwnerMidiTrackCreateMessage extends ProjectEntityDtoReceiveMessage
  <MidiTrackDto> {

  private final AudioDriver audioDriver;
  private final AudioDefaults defaultChoices;

  public OwnerMidiTrackCreateMessage(
    MessageConfig messageConfig,
    AudioDriver audioDriver,
    AudioDefaults defaultChoices,
    ProjectStore projectStore,
    CurrentProject currentProject,
    ProjectUpdateEvents projectUpdateEvents,
    JavaFxRunner javaFxRunner
  ){
    super(
      messageConfig,
      projectStore,
      currentProject,
      projectUpdateEvents,
      javaFxRunner,
      MidiTrackDto.class
    );
    this.audioDriver = audioDriver;
    this.defaultChoices = defaultChoices;
  }

  @Override
  protected void processProjectMessage() {
    MidiTrackDto dto = getDto();
    RemoteTracks remoteTracks = getEntityMessageProject().getRemoteTracks(
      dto.getOwnerId());

    RemoteMidiTrack existingMidiTrack = remoteTracks.getMidiTrack(dto.getId());
    // A create for an id that already exists opens no outputs and acts as a rename.
    if(existingMidiTrack == null){
      // Both outputs use the default choices for key "2", at index 0 and then index 1. Their names
      // are listed in that order when the track is added.
      OutputChannel out1 = audioDriver.openPrimaryAudioOutput(
        defaultChoices.getDefaultOutput("2", 0));
      OutputChannel out2 = audioDriver.openPrimaryAudioOutput(
        defaultChoices.getDefaultOutput("2", 1));
      remoteTracks.addMidiTrack(dto, Arrays.asList(
        out1.getName(),
        out2.getName()
      ));
    }else{
      existingMidiTrack.setName(dto.getName());
    }

  }

  @Override
  public String getMessageType() {
    return ClientMessages.MIDI_TRACK_CREATE.name();
  }
}
