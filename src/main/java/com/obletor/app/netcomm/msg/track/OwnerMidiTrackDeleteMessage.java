/*
 * Handles an incoming MIDI-track delete message. It reads the DTO, picks the remote tracks of the
 * DTO's owner in the message's project, looks up the MIDI track with the DTO's id and deletes it
 * if it is found.
 */
package com.obletor.app.netcomm.msg.track;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.MidiTrackDto;
import com.obletor.core.dto.project.TrackDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class OwnerMidiTrackDeleteMessage extends ProjectEntityDtoReceiveMessage<MidiTrackDto> {

  public OwnerMidiTrackDeleteMessage(
    MessageConfig messageConfig,
    ProjectStore projectStore,
    CurrentProject currentProject,
    ProjectUpdateEvents projectUpdateEvents,
    JavaFxRunner javaFxRunner) {

    super(
      messageConfig,
      projectStore,
      currentProject,
      projectUpdateEvents,
      javaFxRunner,
      MidiTrackDto.class);
  }

  @Override
  protected void processProjectMessage() {
    // The MIDI DTO is held through its TrackDto supertype, because only the owner id and the track
    // id are read.
    TrackDto dto = getDto();
    AudioProject project = getEntityMessageProject();
    RemoteTracks remoteTracks = project.getRemoteTracks(dto.getOwnerId());

    // deleteMidiTrack takes the track object rather than its id, so the track is looked up first.
    // An unknown id makes the whole message do nothing.
    RemoteMidiTrack remoteMidiTrack = remoteTracks.getMidiTrack(dto.getId());
    if(remoteMidiTrack != null){
      remoteTracks.deleteMidiTrack(remoteMidiTrack);
    }
  }

  @Override
  public String getMessageType() {
    return ClientMessages.MIDI_TRACK_DELETE.name();
  }
}
