/*
 * Sends messages and UDP pings to the server from the client's peer port rather than its host
 * port. Payloads are built and encrypted as in the host-port client: session and user ids form a
 * header, the SendMessage buffer follows, and encryption is keyed by the session id. Datagrams go
 * through PeerDatagramPort, which this class neither starts nor shuts down, and each packet
 * carries only the server address. Ping replies arriving at the session are forwarded to this
 * instance's UdpPingDiagnostics.
 */
package com.obletor.app.netcomm.client;

import com.google.inject.Inject;
import com.obletor.app.netcomm.common.UdpPingDiagnostics;
import com.obletor.app.netcomm.peer.connect.PeerDatagramPort;
import com.obletor.app.session.ServerSession;
import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.netcomm.NetworkAddressService;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.msg.SendMessage;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.util.SystemTime;
import com.obletor.core.util.UniqueIdGenerator;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class ServerPeerPortUdpClient {

    private final PeerDatagramPort peerDatagramPort;
    private final NetworkAddressService addressService;
    private final ServerSession httpSession;
    private final CryptoService cryptoService;
    private final UdpPingDiagnostics peerUdpDiagnostics;
    private final SystemTime systemTime;

    @Inject
    public ServerPeerPortUdpClient(PeerDatagramPort peerDatagramPort, NetworkAddressService addressService,
                                    ServerSession httpSession, CryptoService cryptoService,
                                    UdpPingDiagnostics peerUdpDiagnostics, SystemTime systemTime) {
        this.peerDatagramPort = peerDatagramPort;
        this.addressService = addressService;
        this.httpSession = httpSession;
        this.cryptoService = cryptoService;
        this.peerUdpDiagnostics = peerUdpDiagnostics;
        this.systemTime = systemTime;

        // The listener is set at construction so it is ready before pingPeerUdp sends anything.
        httpSession.setPingListener(pingDto -> peerUdpDiagnostics.receiveUdpPingResponse(pingDto));
    }

    /**
     * Requires a current session. The encrypted buffer goes to the private overload, so code
     * outside this class cannot send raw bytes on this port.
     */
    public void sendMessage(SendMessage sendMessage) {
        ByteBuf messageBytes = getMessageBytes(sendMessage);
        String sessionId = httpSession.getSession().getSessionId();
        ByteBuf signedMessage = cryptoService.encryptMessage(sessionId, messageBytes);
        sendMessage(signedMessage);
    }

    /**
     * Mirrors pingClientUdp in the host-port client, but reports the peer port and uses
     * UDP_PEER_PING_REQUEST.
     */
    public void pingPeerUdp() {
        PingDto pingDto = createPingDto(addressService.getPeerPort());
        SendMessage sendMessage = SendMessage.createSendMessage().
                type(ServerMessages.UDP_PEER_PING_REQUEST.name()).
                dto(pingDto).build();

        // Recording the id before sending keeps it available even if the reply returns quickly.
        peerUdpDiagnostics.waitForTimedPing(pingDto.getId());

        sendMessage(sendMessage);
    }

    public UdpPingDiagnostics getPeerUdpDiagnostics() {
        return peerUdpDiagnostics;
    }

    /**
     * The server UDP address is looked up on every send, so the next datagram follows any change
     * in the address service.
     */
    private void sendMessage(ByteBuf messageBytes) {
        InetSocketAddress remoteAddress = addressService.getServerUdpAddress();
        // Only a recipient is given; unlike the host-port client, no sender address is set on the
        // packet.
        DatagramPacket datagram = new DatagramPacket(messageBytes, remoteAddress);
        peerDatagramPort.sendDatagram(datagram);
    }

    private ByteBuf getMessageBytes(SendMessage sendMessage) {
        SessionDto session = httpSession.getSession();
        // The message is prefixed with the session and user ids
        ByteBuffer header = UniqueIdGenerator.toUuidsByteBuffer(new String[] {session.getSessionId(),
                session.getUserId()});
        final ByteBuf messageBytes = Unpooled.wrappedBuffer(header, sendMessage.getMessageBuffer());
        return messageBytes;
    }

    /**
     * The id comes from UniqueIdGenerator, the timestamp from the injected SystemTime, and the
     * host from the address service's local host name.
     */
    private PingDto createPingDto(int port) {
        PingDto ping = PingDto.builder().
                id(UniqueIdGenerator.generateId()).
                sentTimestamp(systemTime.currentTimeMillis()).
                privateHost(addressService.getLocalHostName()).
                privatePort(port).build();
        return ping;
    }
}
