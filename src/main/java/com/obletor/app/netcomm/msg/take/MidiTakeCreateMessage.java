/*
 * Receives a new MIDI take from a peer and restores it, with its notes, into the matching remote
 * MIDI track part. Like the audio create message, it resolves the project itself, from the open
 * project or from the project store, then walks owner, track and part ids from the MidiTakeDto.
 * The notes travel as JSON text in the first payload buffer. They are parsed with Gson into
 * MidiNoteDto objects and passed with the DTO to restoreTake.
 */
package com.obletor.app.netcomm.msg.take;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

import java.nio.ByteBuffer;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MidiTakeCreateMessage extends ProjectEntityDtoReceiveMessage<MidiTakeDto> {

  private static final Logger LOG = LoggerFactory.getLogger(MidiTakeCreateMessage.class);
  private static final Gson GSON = new Gson();

  public MidiTakeCreateMessage(MessageConfig messageConfig,
                               ProjectStore projectStore,
                               CurrentProject currentProject,
                               ProjectUpdateEvents projectUpdateEvents,
                               JavaFxRunner javaFxRunner) {

    super(messageConfig, projectStore, currentProject, projectUpdateEvents, javaFxRunner,
        MidiTakeDto.class);
  }

  @Override
  public void processProjectMessage() {

    // The local helper is used so that a take for a project that is not open goes into a copy
    // loaded from the store, not into the open project.
    AudioProject audioProject = getAudioProjectForMessage();

    MidiTakeDto takeDto = getDto();
    RemoteTracks remoteTracks = audioProject.getRemoteTracks(takeDto.getOwnerId());
    RemoteMidiTrack remoteMidiTrack = remoteTracks.getMidiTrack(takeDto.getTrackId());
    // Owner, track and part must all resolve, because each result is used directly for the next
    // lookup.
    RemoteMidiTrackPart remoteTrackPart = remoteMidiTrack.getTrackPart(takeDto.getTrackPartId());

    LOG.info("Receiving take {} for track {} and trackPart {}",
        takeDto.getId(), takeDto.getTrackId(), takeDto.getTrackPartId());

    ByteBuffer[] payloadBuffers = getPayload();
    // Only index 0 is read, so the payload must hold at least one buffer; any further buffers are
    // ignored.
    ByteBuffer notesBuffer = payloadBuffers[0];
    // Read only the bytes remaining in the buffer
    byte[] notesBytes = new byte[notesBuffer.remaining()];
    // The relative get copies the bytes and moves the buffer's position up to its limit, so
    // reading it again would need a rewind.
    notesBuffer.get(notesBytes);
    String notesJson = new String(notesBytes);
    // The anonymous TypeToken subclass keeps the List<MidiNoteDto> element type at runtime, so
    // Gson builds MidiNoteDto objects rather than generic maps.
    List<MidiNoteDto> midiNoteList =
        GSON.fromJson(notesJson, new TypeToken<List<MidiNoteDto>>(){}.getType());

    // The parsed note list is restored together with the take metadata in one call, so notes and
    // take arrive on the part together.
    remoteTrackPart.restoreTake(takeDto, midiNoteList);
    LOG.info("Take received on remote track {}:{}",
        remoteMidiTrack.getName(), remoteMidiTrack.getId());
  }

  private AudioProject getAudioProjectForMessage() {

    String projectId = getDto().getProjectId();
    AudioProject audioProject;

    // This is the same choice as in the audio create message: the open project when the ids match,
    // otherwise a store load followed by listener setup. projectId must be non-null.
    if (projectId.equals(currentProject.getCurrentProjectId())) {
      audioProject = currentProject.getCurrentProject();
    } else {
      audioProject = projectStore.loadProjectById(projectId);
      audioProject.setupPostLoadListeners();
    }
    return audioProject;
  }

  @Override
  public String getMessageType() {
    return ClientMessages.MIDI_TAKE_CREATE.name();
  }

  public void logMessage(Logger log) {
    // Logs the take DTO as JSON; the note list carried in the payload is not included.
    log.info("Message {} : {}", getMessageType(), GSON.toJson(getDto()));
  }
}
