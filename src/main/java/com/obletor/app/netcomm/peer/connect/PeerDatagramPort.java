/*
 * Singleton owner of the local UDP peer port. It holds one DatagramConnectionInstance, built from
 * PeerConnectionConfiguration and PeerUdpAddressService, and writes both peer messages and raw
 * datagrams through it.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.netcomm.peer.handlers.PeerMessage;

import io.netty.channel.ChannelFuture;
import io.netty.channel.socket.DatagramPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class PeerDatagramPort {
    private static final Logger LOG = LoggerFactory.getLogger(PeerDatagramPort.class);

    private final DatagramConnectionInstance connection;
    private final PeerConnectionConfiguration peerConnectionConfiguration;

    @Inject
    public PeerDatagramPort(DatagramConnectionInjectory datagramConnectionInjectory,
                            PeerConnectionConfiguration peerConnectionConfiguration,
                            PeerUdpAddressService peerLocalAddress) {
        this.peerConnectionConfiguration = peerConnectionConfiguration;
        // Only built here; initialize is a separate step that must be called on the connection.
        connection = datagramConnectionInjectory.createDatagramConnectionInstance(peerConnectionConfiguration, peerLocalAddress);
    }

    public void initialize() {
        connection.initialize();
        LOG.info("Peer Datagram Port initialized.");
    }

    public void shutdown() {
        connection.shutdown();
        // The connection is shut down before the configuration stops its event loop group.
        peerConnectionConfiguration.shutdown();
        LOG.info("Peer Datagram Port shutdown.");
    }

    public boolean isActive() {
        return connection.isActive();
    }

    public ChannelFuture sendMessage(PeerMessage message) {
        // Both send methods return Netty's future so callers can wait on it or attach listeners;
        // neither checks isActive first.
        return connection.writeAndFlush(message);
    }

    public ChannelFuture sendDatagram(DatagramPacket datagramPacket) {
        return connection.writeAndFlush(datagramPacket);
    }
}
