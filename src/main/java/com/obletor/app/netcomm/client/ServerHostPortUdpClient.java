/*
 * Sends messages to the server's UDP endpoint from the client's host port and runs UDP pings for
 * diagnostics. A SendMessage gets a header of the current session's ids, is encrypted with the
 * session id through CryptoService, and goes out as a datagram through HostDatagramPort, which
 * start() and shutdown() control. The constructor points the session's ping listener at the
 * diagnostics object. Ping replies delivered through the session therefore reach the same
 * UdpPingDiagnostics with which pingClientUdp registers its ping ids.
 */
package com.obletor.app.netcomm.client;

import com.google.inject.Inject;
import com.obletor.app.netcomm.common.UdpPingDiagnostics;
import com.obletor.app.netcomm.peer.connect.HostDatagramPort;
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

public class ServerHostPortUdpClient {

    private final ServerSession httpSession;
    private final CryptoService cryptoService;
    private final UdpPingDiagnostics clientUdpDiagnostics;
    private final NetworkAddressService networkAddressService;
    private final SystemTime systemTime;
    private final HostDatagramPort datagramConnection;

    @Inject
    public ServerHostPortUdpClient(ServerSession httpSession, CryptoService cryptoService,
                                   UdpPingDiagnostics clientUdpDiagnostics, NetworkAddressService networkAddressService,
                                   SystemTime systemTime, HostDatagramPort datagramConnection) {
        this.httpSession = httpSession;
        this.cryptoService = cryptoService;
        this.clientUdpDiagnostics = clientUdpDiagnostics;
        this.networkAddressService = networkAddressService;
        this.systemTime = systemTime;
        this.datagramConnection = datagramConnection;

        // Registers the reply handler during construction, so it is in place before any ping is
        // sent.
        httpSession.setPingListener(clientUdpDiagnostics::receiveUdpPingResponse);
    }

    /**
     * Starting and stopping the datagram port is the only lifecycle this client has.
     */
    public void start() {
        datagramConnection.start();
    }

    public void shutdown() {
        datagramConnection.shutdown();
    }

    /**
     * Expects an established session, since getSession() is dereferenced without a check. The
     * session id is the key input to encryptMessage, and the encrypted buffer goes out unchanged
     * through the raw overload.
     */
    public void sendMessage(SendMessage sendMessage) {
        ByteBuf messageBytes = getMessageBytes(sendMessage);
        String sessionId = httpSession.getSession().getSessionId();
        ByteBuf signedMessage = cryptoService.encryptMessage(sessionId, messageBytes);
        sendMessage(signedMessage);
    }

    /**
     * Sends the bytes as given, with no header or encryption, so callers must pass a prepared
     * payload. Addresses are looked up on every call, so a change in NetworkAddressService applies
     * to the next datagram.
     */
    public void sendMessage(ByteBuf messageBuffer) {
        InetSocketAddress remoteAddress = networkAddressService.getServerUdpAddress();
        InetSocketAddress localAddress = networkAddressService.getClientUdpAddress();
        // Netty's DatagramPacket takes the recipient first and the sender second: here the server
        // UDP address, then the client's own UDP address.
        DatagramPacket datagram = new DatagramPacket(messageBuffer, remoteAddress, localAddress);
        datagramConnection.sendDatagram(datagram);
    }

    public void pingClientUdp() {
        PingDto pingDto = createPingDto(networkAddressService.getClientPort());
        SendMessage sendMessage = SendMessage.createSendMessage().
                type(ServerMessages.UDP_CLIENT_PING_REQUEST.name()).
                dto(pingDto).build();

        // The id is handed to diagnostics before the datagram leaves, so it is already recorded by
        // the time a reply can return.
        clientUdpDiagnostics.waitForTimedPing(pingDto.getId());

        sendMessage(sendMessage);
    }

    public UdpPingDiagnostics getClientUdpDiagnostics() {
        return clientUdpDiagnostics;
    }

    /**
     * The private host and port describe this machine as seen locally; here the port is the client
     * port. The id is unique per ping and the timestamp comes from the injected SystemTime.
     */
    private PingDto createPingDto(int port) {
        PingDto ping = PingDto.builder().
                id(UniqueIdGenerator.generateId()).
                sentTimestamp(systemTime.currentTimeMillis()).
                privateHost(networkAddressService.getLocalHostName()).
                privatePort(port).build();
        return ping;
    }

    private ByteBuf getMessageBytes(SendMessage sendMessage) {
        SessionDto session = httpSession.getSession();
        // The message is prefixed with the session and user ids
        ByteBuffer header = UniqueIdGenerator.toUuidsByteBuffer(new String[] {session.getSessionId(),
                session.getUserId()});
        // wrappedBuffer joins header and body as one ByteBuf without copying either, and this
        // combined buffer is what gets encrypted.
        final ByteBuf messageBytes = Unpooled.wrappedBuffer(header, sendMessage.getMessageBuffer());
        return messageBytes;
    }
}
