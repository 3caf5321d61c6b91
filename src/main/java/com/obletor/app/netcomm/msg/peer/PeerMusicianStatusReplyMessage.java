/*
 * Marks a musician online when that musician's device answers this application's status inquiry.
 * The user id in the reply is resolved through MusicianService. If a musician is found, its status
 * and a fresh timestamp are set in a task deferred through JavaFxRunner; a reply from an unknown
 * user id changes nothing.
 */
package com.obletor.app.netcomm.msg.peer;

import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.musician.MusicianStatus;
import com.obletor.core.dto.musician.MusicianStatusDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;
import com.obletor.core.util.SystemTime;

/**
 * Receives a musician status reply from a peer device.
 * This occurs after a status inquiry was sent by this application to the peer.
 */
public class PeerMusicianStatusReplyMessage extends DtoReceiveMessage<MusicianStatusDto> {

	private final MusicianService musicianService;
	private final JavaFxRunner javaFxRunner;
	private final SystemTime systemTime;
	
	public PeerMusicianStatusReplyMessage(
	        MessageConfig messageConfig,
            MusicianService musicianService,
            JavaFxRunner javaFxRunner,
            SystemTime systemTime) {
	    super(messageConfig, MusicianStatusDto.class);

	    this.musicianService = musicianService;
	    this.javaFxRunner = javaFxRunner;
	    this.systemTime = systemTime;
	}
	
	@Override
	public void process() {
		// mark the originating musician as online
	    MusicianStatusDto musicianStatusDto = getDto();
	    Musician originator = musicianService.getMusician(musicianStatusDto.getUserId());
		// A null lookup result, for an id with no local musician, is skipped here, so the deferred
		// task never works on a missing musician.
		if (originator != null) {
		    javaFxRunner.runLater(() -> {
		        originator.setStatus(MusicianStatus.ONLINE);
		        // The clock is read when the deferred task runs, not when the reply arrived, and
		        // both fields are changed within the same task.
		        originator.setStatusTimestamp(systemTime.currentTimeMillis());
		    });
		}
	}
	
	@Override
	public String getMessageType() {
		return ClientMessages.PEER_MUSICIAN_STATUS_REPLY.name();
	}

}
