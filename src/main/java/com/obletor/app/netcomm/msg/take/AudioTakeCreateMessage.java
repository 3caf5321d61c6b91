/*
 * Receives a new audio take from a peer and restores it into the matching remote audio track part.
 * The project is resolved locally: it is the open project when the ids match, otherwise it is
 * loaded from the project store. The code then walks owner, track and track part ids from the
 * AudioTakeDto. Each binary payload buffer is wrapped as a PlayBuffer and handed, together with
 * the DTO, to restoreTake. logMessage prints the DTO as JSON without the audio payload.
 */
package com.obletor.app.netcomm.msg.take;

import com.google.gson.Gson;
import com.obletor.app.audio.buffer.PlayBuffer;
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

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioTakeCreateMessage extends ProjectEntityDtoReceiveMessage<AudioTakeDto> {

  private static final Logger LOG = LoggerFactory.getLogger(AudioTakeCreateMessage.class);
  private static final Gson GSON = new Gson();

  public AudioTakeCreateMessage(MessageConfig messageConfig,
                                ProjectStore projectStore,
                                CurrentProject currentProject,
                                ProjectUpdateEvents projectUpdateEvents,
                                JavaFxRunner javaFxRunner) {
    super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner,
        AudioTakeDto.class);
  }

  @Override
  public void processProjectMessage() {

    // The project comes from the local helper below, not from the parent's
    // getEntityMessageProject, so a take for a project that is not open is restored into a copy
    // loaded from the store.
    AudioProject audioProject = getAudioProjectForMessage();

    AudioTakeDto takeDto = getDto();
    // Each lookup feeds the next: owner to remote tracks, then track, then track part. The owner's
    // tracks must therefore already hold this track and part before the take arrives.
    RemoteTracks remoteTracks = audioProject.getRemoteTracks(takeDto.getOwnerId());
    RemoteAudioTrack remoteAudioTrack = remoteTracks.getAudioTrack(
        takeDto.getTrackId());
    RemoteAudioTrackPart remoteTrackPart = remoteAudioTrack.getTrackPart(takeDto.getTrackPartId());

    LOG.info("Receiving take {} for track {} and trackPart {}",
        takeDto.getId(), takeDto.getTrackId(), takeDto.getTrackPartId());

    // Payload buffers are converted in order, so buffer i of the message becomes play buffer i in
    // the array passed to restoreTake.
    PlayBuffer[] playBuffers = getPlayBuffers();

    remoteTrackPart.restoreTake(takeDto, playBuffers);

    LOG.info("Take received on remote track {}:{}",
        remoteAudioTrack.getName(), remoteAudioTrack.getId());
  }

  private PlayBuffer[] getPlayBuffers() {

    // The result has exactly as many entries as the payload. An empty payload gives an empty
    // array, and two buffers give two PlayBuffers at indexes 0 and 1.
    ByteBuffer[] byteBuffers = getPayload();
    PlayBuffer[] playBuffers = new PlayBuffer[byteBuffers.length];
    for (int i = 0; i < byteBuffers.length; i++) {
      playBuffers[i] = new PlayBuffer(byteBuffers[i]);
    }
    return playBuffers;
  }

  private AudioProject getAudioProjectForMessage() {

    String projectId = getDto().getProjectId();
    AudioProject audioProject;

    // projectId must be non-null because equals is called on it. When it equals the open project's
    // id, the in-memory project is used and nothing is reloaded.
    if (projectId.equals(currentProject.getCurrentProjectId())) {
      audioProject = currentProject.getCurrentProject();
    } else {
      audioProject = projectStore.loadProjectById(projectId);
      // Listener setup runs right after loading and before the caller restores the take, so the
      // loaded copy has its listeners in place when the take is added.
      audioProject.setupPostLoadListeners();
    }
    return audioProject;
  }

  @Override
  public String getMessageType() {
    return ClientMessages.AUDIO_TAKE_CREATE.name();
  }

  public void logMessage(Logger log) {
    // Only the DTO is serialized; the audio payload buffers are not part of the logged JSON.
    log.info("Message {} : {}", getMessageType(), GSON.toJson(getDto()));
  }
}
