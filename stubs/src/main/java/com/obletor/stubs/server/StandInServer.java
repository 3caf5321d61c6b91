/*
 * Stand-in for the maker's back-end server, for running the program against this machine
 * (-Dcom.audiozirrus.app.localserver=true -Dcom.audiozirrus.netcomm.client.remote.host=127.0.0.1).
 * It keeps accounts, sessions, connections, messages and project members in memory, sends no mail
 * (codes are printed here) and takes the log files sent to support. It sells nothing and stores no project
 * data: cloud storage is a paid product (a storage subscription or term storage, in GB) and the unpaid FREE
 * account has 0 GB.
 */
package com.obletor.stubs.server;

import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.crypto.SymmetricEncrypt;
import com.obletor.core.netcomm.crypto.SymmetricKeyGenerator;
import com.obletor.core.util.NetworkSystemProperties;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StandInServer {

    /**
     * The port of the program's local-server mode; the program has no setting for it.
     */
    private static final int HTTP_PORT = 8080;

    private final HttpServer httpServer;
    private final DatagramSocket socket;

    private StandInServer(HttpServer httpServer, DatagramSocket socket) {
        this.httpServer = httpServer;
        this.socket = socket;
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    public static StandInServer start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int udpPort = new NetworkSystemProperties().getServerPort();

        CryptoService cryptoService = new CryptoService(new SymmetricKeyGenerator(), new SymmetricEncrypt());
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        AccountRegistry accounts = new AccountRegistry(cryptoService);
        ClientNotifier notifier = new ClientNotifier(socket, cryptoService, accounts);
        ConnectionRegistry connections = new ConnectionRegistry(accounts, notifier);
        MessageRelay messages = new MessageRelay(accounts, notifier);
        ProjectRegistry projects = new ProjectRegistry(accounts, notifier);

        LogUploadHandler logUploads = new LogUploadHandler(loopback, HTTP_PORT);

        HttpServer httpServer = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        httpServer.createContext("/clientRequest",
                new ClientRequestHandler(accounts, connections, messages, projects, logUploads));
        httpServer.createContext(LogUploadHandler.CONTEXT, logUploads);
        httpServer.start();
        new Thread(new DatagramEndpoint(socket, cryptoService, accounts, connections, notifier),
                "Stand-in server datagrams").start();

        System.out.printf("Stand-in server: http://%s:%d/clientRequest and udp %s:%d%n",
                loopback.getHostAddress(), HTTP_PORT, loopback.getHostAddress(), udpPort);
        return new StandInServer(httpServer, socket);
    }

    public void stop() {
        httpServer.stop(0);
        socket.close();
    }
}
