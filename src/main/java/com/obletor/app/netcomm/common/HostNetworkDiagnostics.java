/*
 * Runs host-side connectivity checks from one singleton: a request ping sent through the client
 * connection, and two UDP pings handed to the UDP client. The request ping builds a PingDto
 * stamped with the current time and local host name, sends it asynchronously, and routes the reply
 * or error into one shared HttpPingDiagnostics. Callers read its status and timing properties back
 * through the getter. UDP results are held in diagnostics objects owned by the UDP client, so the
 * UDP getters here only forward.
 */
package com.obletor.app.netcomm.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.ServerUdpClient;
import com.obletor.app.netcomm.client.request.PingRequest;
import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.netcomm.NetworkAddressService;
import com.obletor.core.util.SystemTime;
import com.obletor.core.util.UniqueIdGenerator;

@Singleton
public class HostNetworkDiagnostics {
	private final ClientComm hostClient;
	private final ServerUdpClient serverUdpClient;
	private final NetworkAddressService networkAddressService;
	private final SystemTime systemTime;
	/**
	 * The same instance is reused for every request ping, so its running totals build up across
	 * calls until resetStats is called.
	 */
	private final HttpPingDiagnostics serverHttpDiagnostics;

	@Inject
	public HostNetworkDiagnostics(final ClientComm hostClient, final ServerUdpClient serverUdpClient,
								  final NetworkAddressService networkAddressService, final SystemTime systemTime,
								  final HttpPingDiagnostics serverHttpDiagnostics) {
		this.hostClient = hostClient;
		this.serverUdpClient = serverUdpClient;
		this.networkAddressService = networkAddressService;
		this.systemTime = systemTime;
		this.serverHttpDiagnostics = serverHttpDiagnostics;
	}

	public void pingServerHttp() {
		// Status must be set to WAITING before sending, so a fast callback's SUCCESS or FAILED is
		// not overwritten afterwards.
		serverHttpDiagnostics.start();

		// The fixed port 443 is only recorded in the DTO as the private port.
		final PingDto ping = createPingDto(443);
		// A reply still goes through handleSuccess, which checks the result's own success flag; a
		// transport error only marks FAILED and leaves counts and times untouched.
		final PingRequest request = PingRequest.createPingRequest()
				.requestDto(ping)
				.responseCallback(result -> serverHttpDiagnostics.handleSuccess(result))
				.errorCallback(error -> serverHttpDiagnostics.setPingStatus(PingStatus.FAILED))
				.build();
		// Returns at once; the outcome arrives later through the callbacks.
		hostClient.sendRequestAsync(request);
	}

	public HttpPingDiagnostics getServerHttpPingDiagnostics() {
		return serverHttpDiagnostics;
	}

	public void pingClientUdp() {
		serverUdpClient.pingClientUdp();
	}

	public void pingPeerUdp() {
		serverUdpClient.pingPeerUdp();
	}

	public UdpPingDiagnostics getClientUdpDiagnostics() {
		return serverUdpClient.getClientUdpDiagnostics();
	}

	/**
	 * The sent timestamp is what HttpPingDiagnostics later subtracts from its clock reading to get
	 * the round-trip time.
	 */
	private PingDto createPingDto(final int port) {
		final PingDto ping = PingDto.builder()
				.id(UniqueIdGenerator.generateId())
				.sentTimestamp(systemTime.currentTimeMillis())
				.privateHost(networkAddressService.getLocalHostName())
				.privatePort(port)
				.build();
		return ping;
	}

	public UdpPingDiagnostics getPeerUdpDiagnostics() {
		return serverUdpClient.getPeerUdpDiagnostics();
	}
}
