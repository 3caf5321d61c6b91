package com.obletor.app.netcomm.msg.peer;

import com.obletor.app.netcomm.client.ServerUdpClient;
import com.obletor.app.netcomm.peer.connect.PeerComm;
import com.obletor.core.dto.netcomm.PeerConnectRequestDto;
import com.obletor.core.netcomm.NetworkAddressService;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;
import com.obletor.core.netcomm.msg.SendMessage;
import com.obletor.core.netcomm.msg.ServerMessages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives a request from a peer to connect or a reply from a peer to a connect request.
 */
public class PeerConnectRequestMessage extends DtoReceiveMessage<PeerConnectRequestDto> {

	private final ServerUdpClient clientComm;
	private final PeerComm peerCommServer;
    private final NetworkAddressService addressService;
    private final CryptoService cryptoService;
	
	private final Logger LOG = LoggerFactory.getLogger(PeerConnectRequestMessage.class);
	
	public PeerConnectRequestMessage(
	        MessageConfig messageConfig,
            ServerUdpClient clientComm,
            PeerComm peerCommServer,
            NetworkAddressService addressService,
            CryptoService cryptoService) {
	    super(messageConfig, PeerConnectRequestDto.class);

	    this.clientComm = clientComm;
	    this.peerCommServer = peerCommServer;
	    this.addressService = addressService;
	    this.cryptoService = cryptoService;
	}

	/**
	 * By processing the message, based on the value of the inbound message flag isFromInitiator,
	 * the system determines whether this message is a request from a peer to connect
	 * or a reply to a connect request.
	 */
	@Override
	public void process() {
        // A peer session is started for both requests and replies, before the initiator flag is
        // checked.
        final PeerConnectRequestDto peerConnectRequest = getDto();
        final String sessionId = peerConnectRequest.getSessionId();
        // The key comes from the DTO and is returned unchanged in the reply, so both sides install
        // the same key for this session id.
        final String secretKey = peerConnectRequest.getSecretKey();

		// start a new peer session for the request
		peerCommServer.startNewPeerSession(peerConnectRequest);
				
		// handle the inbound message
		if (peerConnectRequest.isFromInitiator()) {
			// connect request from the initiating peer
			LOG.info("Received request to initiate peer connection from {}",
					peerConnectRequest.getFrom().getId());

			// install same key
			cryptoService.installSessionSecretKey(sessionId, secretKey);
			
			// get local address info
			String privateHost = addressService.getLocalHostName();
			// The reported port is the peer port, which is the same port the reply is sent on
			// below.
			int privatePort = addressService.getPeerPort();
					
			// return the response with the private ip/port info
			PeerConnectRequestDto reply = PeerConnectRequestDto.builder()
					.from(peerConnectRequest.getTo())
					.to(peerConnectRequest.getFrom())
					.secretKey(secretKey)
					.privateHost(privateHost)
					.privatePort(privatePort)
					.sessionId(peerConnectRequest.getSessionId())
					.build();

			// From and to are swapped and the session id is kept, so the reply goes back to the
			// initiator under the same session. It uses the server message type, not the client
			// one.
			SendMessage sendMessage = SendMessage.createSendMessage()
					.type(ServerMessages.PEER_CONNECT_REQUEST.name())
					.dto(reply)
					.build();
			// The reply goes through the server client on the peer port, not through a
			// PeerConnect.
			clientComm.sendOnPeerPort(sendMessage);
		} else {
			// connect reply - only logged
			LOG.info("Received reply to peer connection request from {}",
					peerConnectRequest.getFrom().getId());
		}
		
		LOG.info("Peer connection request processed");
	}
	
	@Override
	public String getMessageType() {
		return ClientMessages.PEER_CONNECT_REQUEST.name();
	}

}
