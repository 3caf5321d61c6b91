package com.obletor.app.netcomm.peer.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.main.TestMusician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.netcomm.common.PeerNetworkDiagnostics;
import com.obletor.app.netcomm.common.PeerNetworkDiagnosticsInjectory;
import com.obletor.app.netcomm.common.UdpPingDiagnostics;
import com.obletor.app.netcomm.status.StatusReporter;
import com.obletor.core.dto.message.ConnectInviteDto;
import com.obletor.core.dto.musician.MusicianStatus;
import com.obletor.stubs.server.StandInServerSupport;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two connected musicians' programs reach each other through the stand-in server's relay.
 */
class PeerLinkTest {

    @TempDir
    Path aliceDir;
    @TempDir
    Path bobDir;

    private StandInServerSupport server;
    private TestMusician alice;
    private TestMusician bob;

    @BeforeAll
    static void startJavaFx() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // another test class started it
        }
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void twoConnectedMusiciansOnline() throws Exception {
        server = new StandInServerSupport();
        alice = startProgram(aliceDir, "alice", 4445, 5432);
        bob = startProgram(bobDir, "bob", 4455, 5442);

        CompletableFuture<Object> sent = new CompletableFuture<>();
        alice.get(MusicianService.class).sendConnectRequest("bob", sent::complete, sent::complete);
        sent.get(10, TimeUnit.SECONDS);
        bob.get(MusicianService.class).fetchInvitesFromServer();
        await(() -> bob.get(MusicianService.class).connectRequests().size() == 1);
        ConnectInviteDto invite = bob.get(MusicianService.class).connectRequests().get(0);
        CompletableFuture<Object> accepted = new CompletableFuture<>();
        bob.get(MusicianService.class).acceptConnectInvite(invite, accepted::complete, accepted::complete);
        accepted.get(10, TimeUnit.SECONDS);
        alice.get(MusicianService.class).getConnectionsFromServer();
        await(() -> alice.get(MusicianService.class).getMusician(bob.getUserId()) != null
                && bob.get(MusicianService.class).getMusician(alice.getUserId()) != null);
        // the server has told each program its public address
        await(() -> !alice.get(StatusReporter.class).getPublicHost().isEmpty()
                && !bob.get(StatusReporter.class).getPublicHost().isEmpty());
    }

    @AfterEach
    void stop() {
        bob.close();
        alice.close();
        server.close();
    }

    @Test
    void peersConnectThroughTheRelayAndShowEachOtherOnline() throws Exception {
        // what the peer polling does for a connection it has no link to
        alice.get(PeerComm.class).getPeerConnect(bob.getUserId()).requestPeerConnectionViaHost();

        await(() -> alice.get(PeerComm.class).getPeerConnect(bob.getUserId()).isConnected()
                && bob.get(PeerComm.class).getPeerConnect(alice.getUserId()).isConnected());
        await(() -> alice.get(MusicianService.class).getMusician(bob.getUserId()).getStatus() == MusicianStatus.ONLINE
                && bob.get(MusicianService.class).getMusician(alice.getUserId()).getStatus() == MusicianStatus.ONLINE);
    }

    @Test
    void diagnosticsPingThePeerAndReset() throws Exception {
        alice.get(PeerComm.class).getPeerConnect(bob.getUserId()).requestPeerConnectionViaHost();
        await(() -> alice.get(PeerComm.class).getPeerConnect(bob.getUserId()).isConnected());

        PeerNetworkDiagnostics diagnostics = alice.get(PeerNetworkDiagnosticsInjectory.class)
                .createPeerNetworkDiagnostics(alice.get(MusicianService.class).getMusician(bob.getUserId()));
        UdpPingDiagnostics pings = diagnostics.getPeerUdpDiagnostics();
        diagnostics.runPingTest(20, 10);
        await(() -> pings.responseCount().get() >= 20);
        assertEquals(0, pings.failureCount().get());

        pings.resetStats();
        assertEquals(0, pings.responseCount().get());
    }

    private TestMusician startProgram(Path dataDir, String username, int clientPort, int peerPort) {
        TestMusician musician = new TestMusician(dataDir, server, username, clientPort, peerPort);
        musician.startNetworking();
        musician.logIn();
        return musician;
    }

    private static void await(BooleanSupplier condition) throws Exception {
        for (int wait = 0; wait < 200 && !condition.getAsBoolean(); wait++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
