package com.obletor.app.netcomm.msg.peer;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.netcomm.peer.connect.PeerComm;
import com.obletor.app.netcomm.peer.connect.PeerConnect;
import com.obletor.core.dto.musician.MusicianStatus;
import com.obletor.core.dto.musician.MusicianStatusDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DeliveryMode;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;
import com.obletor.core.netcomm.msg.SendMessage;

/**
 * Receives a musician status inquiry from a peer device.
 */
public class PeerMusicianStatusMessage extends DtoReceiveMessage<MusicianStatusDto> {

	private final PeerComm peerComm;
	private final MusicianService musicianService;
    private final ProfileStore profileStore;

	public PeerMusicianStatusMessage(
	        MessageConfig messageConfig,
            PeerComm peerComm,
            MusicianService musicianService,
            ProfileStore profileStore) {
	    super(messageConfig, MusicianStatusDto.class);

	    this.peerComm = peerComm;
	    this.musicianService = musicianService;
        this.profileStore = profileStore;
	}
	
	/**
	 * The reply always reports ONLINE with the user id from the local profile. Nothing in the
	 * inquiry changes what is reported.
	 */
	@Override
	public void process() {
		// get the user id from the profile
        String userId = profileStore.loadUserProfile().getUserId();

		// create the DTO with the current status
		MusicianStatusDto replyDto = MusicianStatusDto.builder()
				.status(MusicianStatus.ONLINE)
				.userId(userId)
				.build();

		// The reply is built before the originator is known. If the user id matches no known
		// musician, it is discarded and nothing is sent.
		SendMessage statusReply = SendMessage.createSendMessage()
				.type(ClientMessages.PEER_MUSICIAN_STATUS_REPLY.name())
				.deliveryMode(DeliveryMode.EVENT)
				.dto(replyDto)
				.build();	
		
		// get the originating musician from the Id in the request - may be null
		Musician originator = musicianService.getMusician(getDto().getUserId());
		if (originator != null) {
			// update the status for the musician
			PeerConnect peerConnect = peerComm.getPeerConnect(originator);
			// The inquiry DTO is stored as the peer's status before the reply is sent.
			peerConnect.setPeerStatus(getDto());

			// send the status reply to the originating peer
			peerConnect.sendMessage(statusReply, false);
		}
	}
	
	@Override
	public String getMessageType() {
		return ClientMessages.PEER_MUSICIAN_STATUS.name();
	}

}
