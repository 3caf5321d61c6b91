/*
 * Applies a received update to an existing audio track part on another user's remote audio track.
 * The project comes from the base class. The track is found by owner id and track id, and the part
 * by the DTO's own id. The DTO and the part are then handed to a `ShareStateRestore`. Unlike the
 * create message, nothing is added here.
 */
package com.obletor.app.netcomm.msg.trackpart;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.state.ShareStateRestore;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class AudioTrackPartUpdateMessage extends ProjectEntityDtoReceiveMessage<AudioTrackPartDto> {

	/**
	 * One restore helper per message object, reused by every call to `processProjectMessage`.
	 */
	private final ShareStateRestore restore = new ShareStateRestore();
	
	public AudioTrackPartUpdateMessage(
			MessageConfig messageConfig, ProjectStore projectStore, CurrentProject currentProject,
			ProjectUpdateEvents projectUpdateEvents, JavaFxRunner javaFxRunner) {
		super(messageConfig, projectStore, currentProject, projectUpdateEvents, 
				javaFxRunner, AudioTrackPartDto.class);
	}

	@Override
	protected void processProjectMessage() {
		AudioTrackPartDto dto = getDto();
		AudioProject project = getEntityMessageProject();
		// Chain of lookups: owner id picks the remote track set, track id picks the audio track
		// within it.
		RemoteAudioTrack remoteAudioTrack = project.getRemoteTracks(dto.getOwnerId()).getAudioTrack(dto.getTrackId());
		// The part is found by the DTO's own id, not a part id, so the DTO must describe a part
		// already present on this track.
		RemoteAudioTrackPart trackPart = remoteAudioTrack.getTrackPart(dto.getId());
		// `apply` receives both the incoming state and the existing model object.
		restore.apply(dto, trackPart);
	}

	@Override
	public String getMessageType() {
		return ClientMessages.AUDIO_TRACK_PART_UPDATE.name();
	}
	
}
