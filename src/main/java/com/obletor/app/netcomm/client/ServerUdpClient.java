/*
 * Single shared entry point for UDP traffic to the server, passing each call to either the
 * host-port or the peer-port client. Lifecycle calls reach only the host-port client; the
 * peer-port client is used for sending, pinging and its diagnostics.
 */
package com.obletor.app.netcomm.client;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.main.ShutdownService;
import com.obletor.app.netcomm.common.UdpPingDiagnostics;
import com.obletor.core.netcomm.msg.SendMessage;

@Singleton
public class ServerUdpClient {

    private final ServerHostPortUdpClient hostPortClient;
    private final ServerPeerPortUdpClient peerPortClient;

    @Inject
    public ServerUdpClient(ServerHostPortUdpClient client,
                           ServerPeerPortUdpClient peerPortClient,
                           ShutdownService shutdownService) {
        hostPortClient = client;
        this.peerPortClient = peerPortClient;
    }

    /**
     * Starts only the host-port datagram port, which send and pingClientUdp use.
     */
    public void initialize() {
        hostPortClient.start();
    }

    /**
     * Stops only the host-port datagram port; the peer-port client is left as it is.
     */
    public void shutdown() {
        hostPortClient.shutdown();
    }

    public void send(SendMessage sendMessage) {
        hostPortClient.sendMessage(sendMessage);
    }

    /**
     * Uses the same framing and encryption as send, but the datagram leaves through the peer port
     * with no sender address set.
     */
    public void sendOnPeerPort(SendMessage sendMessage) {
        peerPortClient.sendMessage(sendMessage);
    }

    public void pingClientUdp() {
        hostPortClient.pingClientUdp();
    }

    public void pingPeerUdp() {
        peerPortClient.pingPeerUdp();
    }

    public UdpPingDiagnostics getPeerUdpDiagnostics() {
        return peerPortClient.getPeerUdpDiagnostics();
    }

    public UdpPingDiagnostics getClientUdpDiagnostics() {
    	return hostPortClient.getClientUdpDiagnostics();
    }
}
