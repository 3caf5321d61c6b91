/*
 * Removes a take from a remote audio track part when a peer deletes it. The project comes from the
 * parent's getEntityMessageProject. The owner, track and track part ids in the AudioTakeDto select
 * where the take lives, and the DTO's own id picks the take to remove.
 */
package com.obletor.app.netcomm.msg.take;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class AudioTakeDeleteMessage extends ProjectEntityDtoReceiveMessage<AudioTakeDto> {

  public AudioTakeDeleteMessage(MessageConfig messageConfig,
                                ProjectStore projectStore,
                                CurrentProject currentProject,
                                ProjectUpdateEvents projectUpdateEvents,
                                JavaFxRunner javaFxRunner) {
    super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner,
        AudioTakeDto.class);
  }

  @Override
  protected void processProjectMessage() {

    AudioTakeDto dto = getDto();
    AudioProject currentProject = getEntityMessageProject();

    RemoteTracks remoteTracks = currentProject.getRemoteTracks(
        dto.getOwnerId());
    // The owner's remote tracks and the track itself must resolve, because their results are used
    // directly; only the track part may come back absent.
    RemoteAudioTrack track = remoteTracks.getAudioTrack(dto.getTrackId());

    RemoteAudioTrackPart trackPart = track.getTrackPart(dto.getTrackPartId());

    // When the part lookup returns null, the delete does nothing rather than failing, so a delete
    // for a part this peer no longer has passes quietly.
    if (trackPart != null) {
      trackPart.removeTake(dto.getId());
    }
  }

  @Override
  public String getMessageType() {
    return ClientMessages.AUDIO_TAKE_DELETE.name();
  }
}
