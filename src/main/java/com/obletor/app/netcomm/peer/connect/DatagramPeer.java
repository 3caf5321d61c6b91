/*
 * Drives one UDP session with a remote peer over a peer datagram port. Construction starts the
 * session and routes its ping replies to the diagnostics object. connect schedules periodic
 * maintenance that sends sync packets and, on some runs, ping probes whose results set the chunk
 * size for outgoing messages. Messages are wrapped in a PeerMessage and sent on the port, and the
 * caller blocks until transmission finishes or five seconds pass. shutdown cancels maintenance,
 * ends the session and stops both runners.
 */
package com.obletor.app.netcomm.peer.connect;

import com.obletor.app.netcomm.common.UdpPingDiagnostics;
import com.obletor.app.netcomm.peer.handlers.PeerMessage;
import com.obletor.app.netcomm.peer.sessions.PeerUdpSession;
import com.obletor.app.netcomm.peer.sessions.PeerUdpSessions;
import com.obletor.core.dto.netcomm.UdpSessionDto;
import com.obletor.core.netcomm.msg.SendMessage;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;
import com.obletor.core.util.SystemTime;
import com.obletor.core.util.UniqueIdGenerator;

import io.netty.channel.ChannelFuture;
import io.netty.channel.socket.DatagramPacket;

import java.util.Optional;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Slf4j
public class DatagramPeer {
	private static final int MIN_CHUNK_SIZE = 1000;

	private final long startTime;

	private final PeerDatagramPort peerDatagramPort;
	private final PeerUdpSession session;
	private final ScheduleRunner maintRunner;
	private final ScheduleRunner pingRunner;

	private final UdpPingDiagnostics udpPingDiagnostics;
	private final AtomicReference<Optional<ScheduledFuture<?>>> syncTask = new AtomicReference<Optional<ScheduledFuture<?>>>(
			Optional.empty());
	/**
	 * Ping sequence numbers start at 1 and grow by one per ping, shared by scheduled and test
	 * pings.
	 */
	private final AtomicInteger pingSequence = new AtomicInteger(1);
	/**
	 * Counts maintenance runs to pick which runs also send ping probes.
	 */
	private final AtomicInteger pingCycle = new AtomicInteger(0);

	private static final Logger LOG = LoggerFactory.getLogger(DatagramPeer.class);

	public DatagramPeer(UdpSessionDto sessionRequest, PeerDatagramPort peerDatagramPort,
			ScheduleRunnerInjectory scheduleRunnerInjectory, SystemTime systemTime, PeerUdpSessions udpSessions,
			UdpPingDiagnostics udpPingDiagnostics) {
		session = udpSessions.startSession(sessionRequest);
		this.peerDatagramPort = peerDatagramPort;
		this.udpPingDiagnostics = udpPingDiagnostics;

		maintRunner = scheduleRunnerInjectory.createScheduleRunner("Datagram Peer Maint");
		pingRunner = scheduleRunnerInjectory.createScheduleRunner("Datagram Peer Ping Runner");
		startTime = systemTime.currentTimeMillis();

		// Replies go to the same diagnostics object on which sendTimedPing and sendPayloadPing
		// register their ping ids.
		session.setPingListener(udpPingDiagnostics::receiveUdpPingResponse);
	}

	public void connect() {
		long syncPeriod = session.getPeerSyncPeriod();
		// The sync period is passed as both timing arguments. The returned future is kept so that
		// shutdown can cancel it.
		ScheduledFuture<?> task = maintRunner.runScheduledTask(this::maintainConnection, syncPeriod, syncPeriod);
		syncTask.set(Optional.of(task));
	}

	protected void maintainConnection() {
		try {
			sendSyncPacket();

			// Runs 0, 10, 20 and so on add a timed ping plus payload pings of 1000, 2000, 4000 and
			// 8000. The first run sends them because the counter starts at 0.
			if (pingCycle.getAndIncrement() % 10 == 0) {
				sendTimedPing();

				sendPayloadPing(1000);
				sendPayloadPing(2000);
				sendPayloadPing(4000);
				sendPayloadPing(8000);
			}
		} catch (RuntimeException e) {
			String message = String.format("Exception occurred while maintaining connection for session=%s.",
					session.getSessionId());
			LOG.warn(message, e);
			// Rethrown after logging so that the failure still reaches the runner.
			throw e;
		}
	}

	private void sendSyncPacket() {
		DatagramPacket syncDatagram = session.generateSyncDatagram();
		peerDatagramPort.sendDatagram(syncDatagram);
	}

	public void sendPeerPortPing(String pingId, int payloadSize) {
		DatagramPacket datagram = session.generatePingDatagram(pingId, pingSequence.getAndIncrement(), payloadSize);
		peerDatagramPort.sendDatagram(datagram);
	}

	public void sendMessage(SendMessage message) {
		try {
			LOG.debug("Sending {} message..", message.getType());
			sendAndWaitOnChannel(message);
			LOG.debug("Message sent to peer at {}", session.getSocketAddress());
		} catch (Exception e) {
			String msg = "Failed to send message";
			LOG.error(msg, e);
			throw new RuntimeException(msg, e);
		}
	}

	public void shutdown() {
		// Cancel with interrupt first, so no sync packet goes out after the session has ended.
		syncTask.get().ifPresent(t -> t.cancel(true));
		session.endSession();
		maintRunner.shutdown();
		pingRunner.shutdown();
	}

	public boolean isActive() {
		return peerDatagramPort.isActive();
	}

	public boolean isConnected() {
		boolean isActive = isActive();
		boolean isConnected = session.isConnected();
		return isActive && isConnected;
	}

	public String getSessionId() {
		return session.getSessionId();
	}

	public long getStartTime() {
		return startTime;
	}

	public void runPingTest(int reps, int period) {
		if (isConnected()) {
			// Example: reps 3 and period 500 queue timed pings at offsets 0, 500 and 1000. Nothing
			// is queued unless the peer is connected.
			for (long i = 0L; i < reps; i++) {
				pingRunner.runOneShotTask(this::sendTimedPing, i * period);
			}
		}
	}

	public UdpPingDiagnostics getUdpPingDiagnostics() {
		return udpPingDiagnostics;
	}

	private void sendTimedPing() {
		String pingId = UniqueIdGenerator.generateId();
		udpPingDiagnostics.waitForTimedPing(pingId);
		sendPeerPortPing(pingId, 0);
	}

	private void sendPayloadPing(int payloadSize) {
		String pingId = UniqueIdGenerator.generateId();
		udpPingDiagnostics.waitForPayloadPing(pingId);
		sendPeerPortPing(pingId, payloadSize);
	}

	private void sendAndWaitOnChannel(SendMessage message) {
		ChannelFuture future = sendToDatagramChannel(message);

		// A send still pending after five seconds also counts as not successful. Its cause is then
		// null, so the first message is thrown.
		future.awaitUninterruptibly(5, TimeUnit.SECONDS);
		if (!future.isSuccess()) {
			Throwable cause = future.cause();

			log.warn("Failed sending message {} while waiting on channel to transmit", message);
			if (cause == null) {
				throw new RuntimeException("Failed to sending chunks.");
			} else {
				throw new RuntimeException("Failed while sending chunks: " + cause.getMessage(), cause);
			}
		}
	}

	private ChannelFuture sendToDatagramChannel(SendMessage sendMessage) {
		// The chunk size follows the diagnostics' max payload but never drops below 1000: a value
		// of 600 gives 1000, and 4000 gives 4000.
		int chunkSize = Math.max(MIN_CHUNK_SIZE, udpPingDiagnostics.maxPayload().get());

		PeerMessage peerMessage = PeerMessage.builder().messageData(sendMessage.getDataBuffers())
				.sessionId(session.getSessionId()).recipient(session.getSocketAddress())
				.onProgress(sendMessage.getOnProgress()).onSuccess(sendMessage.getOnSuccess())
				.onFailure(sendMessage.getOnFailure()).deliveryMode(sendMessage.getDeliveryMode())
				.messageType(sendMessage.getType()).chunkSize(chunkSize).build();

		ChannelFuture future = peerDatagramPort.sendMessage(peerMessage);

		return future;
	}
}
