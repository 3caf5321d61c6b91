/*
 * Removes a take from a remote MIDI track part when a peer deletes it. The project comes from the
 * parent's getEntityMessageProject. The owner, track and part ids in the MidiTakeDto locate the
 * part, and the DTO's id names the take to remove.
 */
package com.obletor.app.netcomm.msg.take;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class MidiTakeDeleteMessage extends ProjectEntityDtoReceiveMessage<MidiTakeDto> {

  public MidiTakeDeleteMessage(MessageConfig messageConfig,
                               ProjectStore projectStore,
                               CurrentProject currentProject,
                               ProjectUpdateEvents projectUpdateEvents,
                               JavaFxRunner javaFxRunner) {

    super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner,
        MidiTakeDto.class);
  }

  @Override
  protected void processProjectMessage() {

    MidiTakeDto dto = getDto();
    AudioProject currentProject = getEntityMessageProject();

    RemoteTracks remoteTracks = currentProject.getRemoteTracks(
        dto.getOwnerId());
    // The owner's remote tracks and the MIDI track must resolve, because their results are used
    // directly; only the part is allowed to be absent.
    RemoteMidiTrack track = remoteTracks.getMidiTrack(dto.getTrackId());

    RemoteMidiTrackPart trackPart = track.getTrackPart(dto.getTrackPartId());

    // A null part lookup makes the delete a no-op instead of an error, so a delete for a part this
    // peer no longer has passes quietly.
    if (trackPart != null) {
      trackPart.removeTake(dto.getId());
    }
  }

  @Override
  public String getMessageType() {
    return ClientMessages.MIDI_TAKE_DELETE.name();
  }
}
