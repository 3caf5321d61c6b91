/*
 * Applies a received "audio track part created" message to the project the message refers to. The
 * base class is handed `RemoteAudioTrackPartDto.class`, so `getDto` yields that DTO type.
 * `processProjectMessage` walks from the project to the sending owner's remote tracks and then to
 * the audio track by id. It then adds the new track part to that track. The part is linked to a
 * project part when one exists under the DTO's part id, and added without one otherwise.
 */
package com.obletor.app.netcomm.msg.trackpart;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectParts;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.netcomm.msg.common.ProjectEntityDtoReceiveMessage;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.project.RemoteAudioTrackPartDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.MessageConfig;

public class AudioTrackPartCreateMessage extends ProjectEntityDtoReceiveMessage<RemoteAudioTrackPartDto> {

	public AudioTrackPartCreateMessage(
			MessageConfig messageConfig, ProjectStore projectStore,
			CurrentProject currentProject, ProjectUpdateEvents projectUpdateEvents,
			JavaFxRunner javaFxRunner) {
		// Hands the base class the DTO class that matches the type parameter.
		super(messageConfig, projectStore, currentProject, projectUpdateEvents, 
				javaFxRunner, RemoteAudioTrackPartDto.class);
	}
	
	@Override
	protected void processProjectMessage() {
		RemoteAudioTrackPartDto trackPartDto = getDto();
		AudioProject audioProject = getEntityMessageProject();
		// Remote tracks are grouped per owner, so the DTO's owner id selects whose tracks receive
		// the new part.
		RemoteTracks remoteTracks = audioProject.getRemoteTracks(trackPartDto.getOwnerId());
		RemoteAudioTrack remoteTrack = remoteTracks.getAudioTrack(trackPartDto.getTrackId());
		ProjectParts projectParts = audioProject.getProjectParts();
		// `getPartOptionally` decides which `addTrackPart` overload runs. A matching project part
		// is passed along with the DTO; with no match, only the DTO is passed.
		projectParts.getPartOptionally(trackPartDto.getPartId())
			.ifPresentOrElse(
				  part -> remoteTrack.addTrackPart(trackPartDto, part),
				  () -> remoteTrack.addTrackPart(trackPartDto)
			);
	}

	@Override
	public String getMessageType() {
		// Returns the enum constant's name as text, "AUDIO_TRACK_PART_CREATE".
		return ClientMessages.AUDIO_TRACK_PART_CREATE.name();
	}

}
