/*
 * Runs two full programs against one local server and checks that they find each other as
 * connections, open a peer link through the server's relay, and exchange project data over it.
 * Set-up creates the server and both programs and connects the two musicians through the server's
 * invite flow. It then waits until each side knows the other and has learned its public host. Each
 * test first asks Alice's side to connect via the host, waits for the link, and then checks
 * status, pings or project sync. Tear-down stops the audio services before closing the programs
 * and closes the server last.
 */
package com.obletor.app.netcomm.peer.connect;

import static com.obletor.app.main.TestFx.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.services.AudioServices;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestMusician;
import com.obletor.app.messaging.project.Inviter;
import com.obletor.app.messaging.project.ProjectInviteAccept;
import com.obletor.app.messaging.project.ProjectInviteRequest;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.netcomm.common.PeerNetworkDiagnostics;
import com.obletor.app.netcomm.common.PeerNetworkDiagnosticsInjectory;
import com.obletor.app.netcomm.common.UdpPingDiagnostics;
import com.obletor.app.netcomm.status.StatusReporter;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.sync.ProjectPermissionsSyncService;
import com.obletor.app.sync.SyncService;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.core.dto.message.ConnectInviteDto;
import com.obletor.core.dto.musician.MusicianStatus;
import com.obletor.stubs.server.StandInServerSupport;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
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

    @BeforeEach
    void twoConnectedMusiciansOnline() throws Exception {
        server = new StandInServerSupport();
        // Each program gets its own client and peer ports so that both can bind on the same
        // machine.
        alice = startProgram(aliceDir, "alice", 4445, 5432);
        bob = startProgram(bobDir, "bob", 4455, 5442);

        // The success and failure callbacks both complete the same future, so get waits only for
        // an answer, not for a successful one.
        CompletableFuture<Object> sent = new CompletableFuture<>();
        alice.get(MusicianService.class).sendConnectRequest("bob", sent::complete, sent::complete);
        sent.get(10, TimeUnit.SECONDS);
        // Bob must pull invites from the server before connectRequests holds Alice's request.
        bob.get(MusicianService.class).fetchInvitesFromServer();
        await(() -> bob.get(MusicianService.class).connectRequests().size() == 1);
        ConnectInviteDto invite = bob.get(MusicianService.class).connectRequests().get(0);
        CompletableFuture<Object> accepted = new CompletableFuture<>();
        bob.get(MusicianService.class).acceptConnectInvite(invite, accepted::complete, accepted::complete);
        accepted.get(10, TimeUnit.SECONDS);
        // Alice pulls her connections only after Bob has accepted, so Bob is among them.
        alice.get(MusicianService.class).getConnectionsFromServer();
        await(() -> alice.get(MusicianService.class).getMusician(bob.getUserId()) != null
                && bob.get(MusicianService.class).getMusician(alice.getUserId()) != null);
        // the server has told each program its public address
        await(() -> !alice.get(StatusReporter.class).getPublicHost().isEmpty()
                && !bob.get(StatusReporter.class).getPublicHost().isEmpty());
    }

    @AfterEach
    void stop() {
        // Audio services are shut down before each program is closed, and the server is closed
        // after both programs.
        bob.get(AudioServices.class).shutdown();
        alice.get(AudioServices.class).shutdown();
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
        // Once the link is up, each side must mark the other musician ONLINE.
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
        // The await requires at least 20 responses. Any lost ping would show up as a non-zero
        // failure count.
        diagnostics.runPingTest(20, 10);
        await(() -> pings.responseCount().get() >= 20);
        assertEquals(0, pings.failureCount().get());

        // resetStats must zero the counters right away, because the check follows without waiting.
        pings.resetStats();
        assertEquals(0, pings.responseCount().get());
    }

    @Test
    void sharedProjectReachesTheMemberAndTheMembersTrackReachesTheOwner() throws Exception {
        alice.get(PeerComm.class).getPeerConnect(bob.getUserId()).requestPeerConnectionViaHost();
        await(() -> alice.get(PeerComm.class).getPeerConnect(bob.getUserId()).isConnected()
                && bob.get(PeerComm.class).getPeerConnect(alice.getUserId()).isConnected());
        // The project is created and changed on the JavaFX thread, and TestFx.call returns it once
        // that work is done. The Guitar track gives the sync a track to carry.
        AudioProject project = TestFx.call(() -> {
            alice.get(ProjectLoader.class).createEmptyProject();
            AudioProject created = alice.get(ProjectControl.class).getCurrentProject();
            created.getOwnerTracks().createAudioTrack("Guitar", List.of(""), List.of("", ""));
            created.getOwnerArrangements().createOwnerArrangement();
            return created;
        });
        String projectId = project.getProjectId();

        alice.get(Inviter.class).inviteMusicianToProject(project,
                alice.get(MusicianService.class).getMusician(bob.getUserId()));
        // Bob's program must receive the invite as a message, and Alice's must receive his
        // acceptance, before membership is synced.
        ProjectInviteRequest invite = bob.awaitMessage(ProjectInviteRequest.class);
        TestFx.run(invite::acceptAndOpen);
        alice.awaitMessage(ProjectInviteAccept.class);
        // what the program does when the server says the members changed, and then shares the project
        alice.get(ProjectPermissionsSyncService.class).syncProjectPermissions(projectId);
        alice.get(SyncService.class).syncProjectMemberTwoWay(projectId, bob.getUserId());

        // After acceptAndOpen, Bob's current project is his copy, where Alice's data appears as
        // remote parts, tracks and arrangements keyed by her user id.
        AudioProject copy = bob.get(ProjectControl.class).getCurrentProject();
        await(() -> copy.getRemoteParts(alice.getUserId()).getParts().size() == 1
                && copy.getRemoteTracks(alice.getUserId()).getAudioTracks().size() == 1
                && copy.getRemoteArrangements(alice.getUserId()).getArrangementList().size() == 1);
        // The new project's single part has the default name Part 1.
        assertEquals("Part 1", copy.getRemoteParts(alice.getUserId()).getParts().get(0).getName());
        assertEquals("Guitar", copy.getRemoteTracks(alice.getUserId()).getAudioTracks().get(0).getName());

        // later changes go both ways
        TestFx.run(() -> {
            copy.getOwnerTracks().createAudioTrack("Bass", List.of(""), List.of("", ""));
            project.getOwnerParts().getParts().get(0).setName("Verse");
        });
        // Only Bob runs this sync, yet both changes must cross: his Bass track reaches Alice and
        // her rename to Verse reaches him.
        bob.get(SyncService.class).syncProjectMemberTwoWay(projectId, alice.getUserId());
        await(() -> project.getRemoteTracks(bob.getUserId()).getAudioTracks().size() == 1
                && "Verse".equals(copy.getRemoteParts(alice.getUserId()).getParts().get(0).getName()));
        assertEquals("Bass", project.getRemoteTracks(bob.getUserId()).getAudioTracks().get(0).getName());
    }

    @Test
    void arrangementArrivingLaterLeavesTheMembersPartSelected() throws Exception {
        alice.get(PeerComm.class).getPeerConnect(bob.getUserId()).requestPeerConnectionViaHost();
        await(() -> alice.get(PeerComm.class).getPeerConnect(bob.getUserId()).isConnected()
                && bob.get(PeerComm.class).getPeerConnect(alice.getUserId()).isConnected());
        AudioProject project = TestFx.call(() -> {
            // the member's sequencer, in parts mode, shows the parts and arrangements of what it opens
            bob.get(ProjectViewLoader.class).loadFxmlView("/fxml/sequencer/Sequencer.fxml");
            alice.get(ProjectLoader.class).createEmptyProject();
            return alice.get(ProjectControl.class).getCurrentProject();
        });
        String projectId = project.getProjectId();
        // This is the id of the one default part, which Bob's sequencer is expected to select once
        // the project opens.
        String partId = project.getOwnerParts().getParts().get(0).getId();
        alice.get(Inviter.class).inviteMusicianToProject(project,
                alice.get(MusicianService.class).getMusician(bob.getUserId()));
        ProjectInviteRequest invite = bob.awaitMessage(ProjectInviteRequest.class);
        TestFx.run(invite::acceptAndOpen);
        alice.awaitMessage(ProjectInviteAccept.class);
        alice.get(ProjectPermissionsSyncService.class).syncProjectPermissions(projectId);
        alice.get(SyncService.class).syncProjectMemberTwoWay(projectId, bob.getUserId());
        await(() -> partId.equals(bob.get(AudioLocation.class).getCurrentPartId()));

        // The arrangement gets one step and is sent in a second sync, after Bob's part is already
        // selected.
        TestFx.call(() -> project.getOwnerArrangements().createOwnerArrangement().addStep());
        alice.get(SyncService.class).syncProjectMemberTwoWay(projectId, bob.getUserId());
        AudioProject copy = bob.get(ProjectControl.class).getCurrentProject();
        await(() -> copy.getRemoteArrangements(alice.getUserId()).getArrangementList().size() == 1
                && copy.getRemoteArrangements(alice.getUserId()).getArrangementList().get(0).getSteps().size() == 1);
        // The current part is read on the JavaFX thread and must still be Alice's part after the
        // arrangement lands.
        assertEquals(partId, TestFx.call(() -> bob.get(AudioLocation.class).getCurrentPartId()));
    }

    private TestMusician startProgram(Path dataDir, String username, int clientPort, int peerPort) {
        // The musician's own program runs with its data in dataDir and talks to the shared server
        // on the given ports.
        TestMusician musician = new TestMusician(dataDir, server, username, clientPort, peerPort);
        // started in the program's order (networking, storage, audio), then logged in
        musician.startNetworking();
        musician.startStorage();
        musician.get(AudioServices.class).initialize();
        musician.logIn();
        return musician;
    }
}
