/*
 * Applies an incoming audio-track update from another owner to the local copy of that track. The
 * DTO's owner id selects that owner's remote tracks and the DTO's id selects the audio track. A
 * share-state restore helper then copies the DTO's state onto that track.
 */
package com.obletor.app.netcomm.msg.track;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.state.ShareStateRestore;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.AudioTrackDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class OwnerAudioTrackUpdateMessage extends ProjectEntityDtoReceiveMessage<AudioTrackDto> {

  /**
   * One restore helper is created with each handler instance and reused for every update that the
   * instance processes.
   */
  private final ShareStateRestore restore = new ShareStateRestore();

  public OwnerAudioTrackUpdateMessage(
    MessageConfig messageConfig,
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
      AudioTrackDto.class
    );
  }

  @Override
  protected void processProjectMessage() {
    AudioTrackDto dto = getDto();
    RemoteTracks remoteTracks = getEntityMessageProject()
      .getRemoteTracks(dto.getOwnerId());
    // The lookup result goes to apply as is; this handler never adds a track when the id is
    // unknown.
    RemoteAudioTrack remoteAudioTrack = remoteTracks.getAudioTrack(dto.getId());

    restore.apply(dto, remoteAudioTrack);
  }

  @Override
  public String getMessageType() {
    return ClientMessages.AUDIO_TRACK_UPDATE.name();
  }
}
