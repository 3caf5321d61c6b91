/*
 * Netty inbound handler for encrypted UDP datagrams that begin with a 32-byte header of session id
 * and user id. The subclass's validateSession decides whether to keep a packet, the crypto service
 * decrypts it, and the message factory turns it into a ReceiveMessage. The subclass's
 * processMessage then handles that message before the listeners are told. Failures are logged with
 * both ids and rethrown.
 */
package com.obletor.core.netcomm;

import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.msg.MessageFactory;
import com.obletor.core.netcomm.msg.MessageProcessedListener;
import com.obletor.core.netcomm.msg.ReceiveMessage;
import com.obletor.core.util.UniqueIdGenerator;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class DatagramMessageReceiver extends SimpleChannelInboundHandler<DatagramPacket> {
	
	private final MessageFactory messageFactory;
	private final CryptoService cryptoService;
	
	private final List<MessageProcessedListener> listeners = new ArrayList<>();
	
	public DatagramMessageReceiver(MessageFactory messageFactory, CryptoService cryptoService) {
		this.messageFactory = messageFactory;
		this.cryptoService = cryptoService;
	}
	
	@Override
	public void channelRead0(ChannelHandlerContext context, DatagramPacket datagram) throws Exception {
		ByteBuf signedMessage = datagram.content();
		InetSocketAddress sender = datagram.sender();
		
		// Absolute getLong reads bytes 0-15 and 16-31 without moving the reader index; a datagram
		// under 32 bytes throws here, outside the try.
		String sessionId = UniqueIdGenerator.toUuidString(signedMessage.getLong(0), signedMessage.getLong(8));
		String userId = UniqueIdGenerator.toUuidString(signedMessage.getLong(16), signedMessage.getLong(24));
		
		try {
			// A false result drops the datagram with no log and no listener call.
			if (validateSession(sessionId, userId)) {
				// The result must still start with the 32-byte header, because exactly that many
				// bytes are skipped before parsing.
				ByteBuf verifiedMessage = cryptoService.decryptMessage(sessionId, signedMessage);
				// Skip the session and user id header
				verifiedMessage.readerIndex(32);
				
				processDatagram(verifiedMessage, sender, sessionId, userId);
			}
		}
		catch (Exception e) {
			String message = String.format("Failed to process message for userId=%s sessionId=%s", userId, sessionId);
			log.error(message, e);
			// Rethrowing passes the error on through the pipeline, after
			// SimpleChannelInboundHandler has released the datagram.
			throw e;
		}
	}
	
	public void addListener(MessageProcessedListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Validate the connection to the remote user and sessionId.
	 * Return true if all is ok.
	 * Return false if an incoming message should be disregarded.
	 * Throw an exception if an unrecoverable error occurred.
	 * @param sessionId
	 * @param userId
	 * @return
	 */
	protected abstract boolean validateSession(String sessionId, String userId);
	protected abstract void processMessage(ReceiveMessage message);

	private void processDatagram(ByteBuf buffer, InetSocketAddress sender, String sessionId, String userId) {
		ReceiveMessage receiveMessage = (ReceiveMessage) messageFactory.createRemoteMessage(buffer, sender, sessionId, userId);
		processMessage(receiveMessage);
		// Listeners run only after processMessage returns normally, in the order they were added.
		notifyListeners(receiveMessage);
	}
	
	private void notifyListeners(ReceiveMessage receiveMessage) {
		for (MessageProcessedListener listener : listeners) {
			listener.messageProcessed(receiveMessage);
		}
	}
}
