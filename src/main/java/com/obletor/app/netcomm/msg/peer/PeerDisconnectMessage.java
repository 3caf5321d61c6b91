package com.obletor.app.netcomm.msg.peer;

import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.netcomm.peer.connect.PeerComm;
import com.obletor.app.netcomm.peer.connect.PeerConnect;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.musician.MusicianStatus;
import com.obletor.core.dto.musician.MusicianStatusDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;
import com.obletor.core.util.SystemTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives a disconnect message from a connected peer.
 */
public class PeerDisconnectMessage extends DtoReceiveMessage<MusicianStatusDto> {

	private final Logger LOG = LoggerFactory.getLogger(PeerDisconnectMessage.class);

	private final MusicianService musicianService;
	private final PeerComm peerComm;
	private final JavaFxRunner javaFxRunner;
	private final SystemTime systemTime;
	
	public PeerDisconnectMessage(
	        MessageConfig messageConfig,
            MusicianService musicianService,
            PeerComm peerComm,
            JavaFxRunner javaFxRunner,
            SystemTime systemTime) {
	    super(messageConfig, MusicianStatusDto.class);

	    this.musicianService = musicianService;
	    this.peerComm = peerComm;
	    this.javaFxRunner = javaFxRunner;
	    this.systemTime = systemTime;
	}
	
	/**
	 * This message indicates the originating musician is disconnecting the peer connection.
	 * The peer connection is disconnected and the musician is marked as offline.
	 */
	@Override
	public void process() {
		// get the originating musician from the Id in the request - may be null
	    Musician originator = musicianService.getMusician(getDto().getUserId());
	    
	    // An unknown user id means nothing is disconnected or marked. Only the log line below
	    // runs.
	    if (originator != null) {
		    // disconnect the peer
		    PeerConnect peerConnect = peerComm.getPeerConnect(originator);
		    // The received DTO is stored as the peer status before the connection is closed.
		    peerConnect.setPeerStatus(getDto());
		    peerConnect.disconnectPeer();
		    
		    // mark as offline
		    javaFxRunner.runLater(() -> {
		        // This runs later on the JavaFX thread, after process has returned. The timestamp
		        // therefore records when the update runs, not when the message arrived.
		        originator.setStatus(MusicianStatus.OFFLINE);
		        originator.setStatusTimestamp(systemTime.currentTimeMillis());
		    });
	    }
		
		LOG.info("Peer connection request processed");
	}
	
	@Override
	public String getMessageType() {
		return ClientMessages.PEER_DISCONNECT.name();
	}

}
