/*
 * Source of the local host, port and socket address that a datagram connection binds to.
 */
package com.obletor.app.netcomm.peer.connect;

import java.net.InetSocketAddress;

public interface LocalAddressService {
	String retrieveHostName();

	int retrievePort();

	InetSocketAddress createSocketAddress(String host, int port);
}
