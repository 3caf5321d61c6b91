/*
 * Creates a DatagramPeer for each session request, taking each collaborator from a Guice provider
 * at the time of the call. Whether peers share a port, session registry or diagnostics object
 * therefore depends on how those bindings are scoped, not on this factory.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.netcomm.common.UdpPingDiagnostics;
import com.obletor.app.netcomm.peer.sessions.PeerUdpSessions;
import com.obletor.core.dto.netcomm.UdpSessionDto;
import com.obletor.core.util.ScheduleRunnerInjectory;
import com.obletor.core.util.SystemTime;

@Singleton
public class DatagramPeerInjectory {
	private final Provider<PeerDatagramPort> peerDatagramPortProvider;
	private final Provider<ScheduleRunnerInjectory> scheduleRunnerInjectoryProvider;
	private final Provider<SystemTime> systemTimeProvider;
	private final Provider<PeerUdpSessions> udpSessionsProvider;
	private final Provider<UdpPingDiagnostics> udpPingDiagnosticsProvider;

	@Inject
	public DatagramPeerInjectory(Provider<PeerDatagramPort> peerDatagramPortProvider,
			Provider<ScheduleRunnerInjectory> scheduleRunnerInjectoryProvider, Provider<SystemTime> systemTimeProvider,
			Provider<PeerUdpSessions> udpSessionsProvider, Provider<UdpPingDiagnostics> udpPingDiagnosticsProvider) {
		this.peerDatagramPortProvider = peerDatagramPortProvider;
		this.scheduleRunnerInjectoryProvider = scheduleRunnerInjectoryProvider;
		this.systemTimeProvider = systemTimeProvider;
		this.udpSessionsProvider = udpSessionsProvider;
		this.udpPingDiagnosticsProvider = udpPingDiagnosticsProvider;
	}

	/**
	 * The returned peer has already started its session but sends nothing until connect is called.
	 * shutdown must be called to end the session and stop its runners.
	 */
	public DatagramPeer createDatagramPeer(UdpSessionDto sessionRequest) {
		return new DatagramPeer(sessionRequest, peerDatagramPortProvider.get(), scheduleRunnerInjectoryProvider.get(),
				systemTimeProvider.get(), udpSessionsProvider.get(), udpPingDiagnosticsProvider.get());
	}
}
