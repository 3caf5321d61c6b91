/*
 * Supplies the local host name, the peer port and socket addresses by passing every call on to
 * NetworkAddressService; as a Guice singleton, one instance is shared by all injection points.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.netcomm.NetworkAddressService;

import java.net.InetSocketAddress;

@Singleton
public class PeerUdpAddressService implements LocalAddressService {
    private final NetworkAddressService networkAddressService;

    @Inject
    public PeerUdpAddressService(NetworkAddressService networkAddressService) {
        this.networkAddressService = networkAddressService;
    }

    @Override
    public String retrieveHostName() {
        return networkAddressService.getLocalHostName();
    }

    @Override
    public int retrievePort() {
        // The port comes from getPeerPort, so this service describes the peer endpoint.
        return networkAddressService.getPeerPort();
    }

    @Override
    public InetSocketAddress createSocketAddress(String host, int port) {
        return networkAddressService.createSocketAddress(host, port);
    }
}
