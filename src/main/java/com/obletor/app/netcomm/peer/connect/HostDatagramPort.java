/*
 * Client-side datagram port that owns one connection instance, bound to the client's local address
 * through the client bootstrap configuration.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;

import io.netty.channel.ChannelFuture;
import io.netty.channel.socket.DatagramPacket;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HostDatagramPort {
	private final ClientConnectionConfiguration clientConnectionConfiguration;
	private final DatagramConnectionInstance connection;

	@Inject
	public HostDatagramPort(DatagramConnectionInjectory datagramConnectionInjectory,
			ClientUdpAddressService clientUdpAddressService,
			ClientConnectionConfiguration clientConnectionConfiguration) {
		this.clientConnectionConfiguration = clientConnectionConfiguration;
		connection = datagramConnectionInjectory.createDatagramConnectionInstance(clientConnectionConfiguration,
				clientUdpAddressService);
	}

	/**
	 * Starts connection maintenance. Until the first bind succeeds, sendDatagram blocks up to 10
	 * seconds and then throws.
	 */
	public void start() {
		connection.initialize();
	}

	public ChannelFuture sendDatagram(DatagramPacket datagram) {
		return connection.writeAndFlush(datagram);
	}

	public void shutdown() {
		// The channel is closed before the event loop group it runs on is shut down.
		connection.shutdown();
		clientConnectionConfiguration.shutdown();
		log.info("Client shutdown complete.");
	}
}
