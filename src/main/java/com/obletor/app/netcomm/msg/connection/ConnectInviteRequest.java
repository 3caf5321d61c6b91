/*
 * Handles an inbound connect invite sent to the local user by a remote user. The sender's username
 * is logged, and the whole invite DTO is handed to the musician service, which decides what
 * happens next.
 */
package com.obletor.app.netcomm.msg.connection;

import com.google.inject.Injector;
import com.obletor.app.musician.MusicianService;
import com.obletor.core.dto.message.ConnectInviteDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

import lombok.extern.slf4j.Slf4j;

/**
 * Process a connect invite request for a local (target) user from a remote (owner) user.
 */
@Slf4j
public class ConnectInviteRequest extends DtoReceiveMessage<ConnectInviteDto> {

	private final MusicianService musicianService;

	public ConnectInviteRequest(
	        MessageConfig messageConfig,
	        Injector injector) {
        super(messageConfig, ConnectInviteDto.class);
	    // MusicianService is pulled from the Guice injector rather than passed in, so the
	    // constructor needs only the message config and the injector.
	    this.musicianService = injector.getInstance(MusicianService.class);
	}

	@Override
	public void process() {
	    final ConnectInviteDto connectInviteDto = getDto();
	    log.info("Received connect invite request from {}.", connectInviteDto.getFrom().getUsername());
		
		musicianService.receiveInvite(connectInviteDto);
	}

    @Override
    public String getMessageType() {
        return ClientMessages.CONNECT_INVITE_REQUEST.name();
    }
	
}
