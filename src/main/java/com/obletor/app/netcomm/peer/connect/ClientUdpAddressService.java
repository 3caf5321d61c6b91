/*
 * Gives a datagram connection the client's local address parts by delegating to the injected
 * NetworkAddressService: the host name, the client port, and socket address creation.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.netcomm.NetworkAddressService;

import java.net.InetSocketAddress;

@Singleton
public class ClientUdpAddressService implements LocalAddressService {
	private final NetworkAddressService networkAddressService;

	@Inject
	public ClientUdpAddressService(NetworkAddressService networkAddressService) {
		this.networkAddressService = networkAddressService;
	}

	public String retrieveHostName() {
		return networkAddressService.getLocalHostName();
	}

	public int retrievePort() {
		// The client port is the local port the connection binds to when this service is its
		// address source.
		return networkAddressService.getClientPort();
	}

	public InetSocketAddress createSocketAddress(String host, int port) {
		return networkAddressService.createSocketAddress(host, port);
	}
}
