/*
 * Applies a received update to an existing MIDI track part on another user's remote MIDI track. It
 * resolves owner, then MIDI track, then part by the DTO id. It passes the DTO and part to a
 * per-instance `ShareStateRestore`. No part is created here.
 */
package com.obletor.app.netcomm.msg.trackpart;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.state.ShareStateRestore;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.MidiTrackPartDto;
import com.obletor.core.dto.project.RemoteMidiTrackPartDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class MidiTrackPartUpdateMessage extends ProjectEntityDtoReceiveMessage<RemoteMidiTrackPartDto> {

	/**
	 * Created once per message object and shared by every call to `processProjectMessage`.
	 */
	private final ShareStateRestore restore = new ShareStateRestore();
	
	public MidiTrackPartUpdateMessage(
			MessageConfig messageConfig, ProjectStore projectStore, CurrentProject currentProject,
			ProjectUpdateEvents projectUpdateEvents, JavaFxRunner javaFxRunner) {
		super(messageConfig, projectStore, currentProject, projectUpdateEvents, 
				javaFxRunner, RemoteMidiTrackPartDto.class);
	}
	
	@Override
	protected void processProjectMessage() {
		// `getDto` returns a `RemoteMidiTrackPartDto`, held here through its `MidiTrackPartDto`
		// type.
		MidiTrackPartDto dto = getDto();
		AudioProject project = getEntityMessageProject();
		RemoteMidiTrack remoteMidiTrack = project.getRemoteTracks(dto.getOwnerId()).getMidiTrack(dto.getTrackId());
		// Looked up by the DTO's id, so the part must already exist on this track.
		RemoteMidiTrackPart trackPart = remoteMidiTrack.getTrackPart(dto.getId());
		// The restore helper receives the incoming state and the existing part.
		restore.apply(dto, trackPart);
	}

	@Override
	public String getMessageType() {
		return ClientMessages.MIDI_TRACK_PART_UPDATE.name();
	}
	
}
