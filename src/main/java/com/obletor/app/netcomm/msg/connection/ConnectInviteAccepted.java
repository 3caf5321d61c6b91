package com.obletor.app.netcomm.msg.connection;

import com.google.inject.Injector;
import com.obletor.app.musician.MusicianService;
import com.obletor.core.dto.message.ConnectInviteDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process a connect invite from local (owner) user to remote (target) user which has been
 * accepted as a connection.
 */
public class ConnectInviteAccepted extends DtoReceiveMessage<ConnectInviteDto> {

	private final MusicianService musicianService;
	
	private static final Logger LOG = LoggerFactory.getLogger(ConnectInviteAccepted.class);
	
	public ConnectInviteAccepted(MessageConfig messageConfig, Injector injector) {
		super(messageConfig, ConnectInviteDto.class);

		// The service is pulled from the injector rather than passed in, so this message needs
		// MusicianService to be bound there.
		this.musicianService = injector.getInstance(MusicianService.class);
	}

	@Override
	public void process() {
	    final ConnectInviteDto connectInviteDto = getDto();
		LOG.info("User {} accepted connect invite request.", connectInviteDto.getTo());
					
		// request all connections from server, including the new invite
		musicianService.getConnectionsFromServer();
	}
	
	@Override
	public String getMessageType() {
		return ClientMessages.CONNECT_INVITE_ACCEPTED.toString();
	}

}
