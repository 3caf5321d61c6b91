/*
 * Runs two logged-in musicians, alice and bob, each in their own folder, against one shared
 * server, to check connect requests sent by username. Each MusicianService call reports through
 * success and error callbacks; the tests turn these into a CompletableFuture, complete it
 * exceptionally with an AssertionError on the error callback, and wait at most ten seconds.
 * Invites and connections are pulled from the server by explicit fetch calls, as the program does
 * when the server pushes a change, and the local lists are then checked with TestFx.await or after
 * TestFx.settle.
 */
package com.obletor.app.musician;

import static com.obletor.app.main.TestFx.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestMusician;
import com.obletor.core.dto.message.ConnectInviteDto;
import com.obletor.core.netcomm.msg.dto.connect.UserConnectRequestResultDto;
import com.obletor.stubs.server.StandInServerSupport;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two musicians' programs against the stand-in server: connect requests by username.
 */
class ConnectInvitesTest {

    @TempDir
    Path aliceDir;
    @TempDir
    Path bobDir;

    private StandInServerSupport server;
    private TestMusician alice;
    private TestMusician bob;

    @BeforeEach
    void twoMusiciansLoggedIn() throws Exception {
        // The server must exist before either musician is created against it.
        server = new StandInServerSupport();
        alice = new TestMusician(aliceDir, server, "alice");
        alice.logIn();
        bob = new TestMusician(bobDir, server, "bob");
        bob.logIn();
    }

    @AfterEach
    void stop() {
        // The musicians are closed before the server, in reverse order of creation.
        bob.close();
        alice.close();
        server.close();
    }

    @Test
    void acceptedRequestPutsEachInTheOthersConnections() throws Exception {
        // A request to an existing username reports success.
        assertTrue(sendConnectRequest(alice, "bob").getSuccess());

        ConnectInviteDto invite = awaitInvite(bob);
        assertEquals(alice.getUserId(), invite.getFrom().getUserId());
        // If the error callback fires, get throws instead of returning, and the test fails with
        // that error.
        CompletableFuture<UserConnectRequestResultDto> accepted = new CompletableFuture<>();
        bob.get(MusicianService.class).acceptConnectInvite(invite, accepted::complete,
                error -> accepted.completeExceptionally(new AssertionError(error)));
        assertTrue(accepted.get(10, TimeUnit.SECONDS).getSuccess());
        // what the program does when the server says the invite was accepted
        alice.get(MusicianService.class).getConnectionsFromServer();

        await(() -> bob.get(MusicianService.class).currentConnections().containsKey(alice.getUserId()));
        await(() -> alice.get(MusicianService.class).currentConnections().containsKey(bob.getUserId()));
        // alice's record of bob carries the name "Bob".
        assertEquals("Bob", alice.get(MusicianService.class).getMusician(bob.getUserId()).getName());
    }

    @Test
    void unknownUsernameIsRefusedAndADeclinedRequestConnectsNobody() throws Exception {
        // An unknown username still completes through the success callback, with getSuccess false.
        assertFalse(sendConnectRequest(alice, "nobody").getSuccess());

        sendConnectRequest(alice, "bob");
        ConnectInviteDto invite = awaitInvite(bob);
        CompletableFuture<UserConnectRequestResultDto> declined = new CompletableFuture<>();
        bob.get(MusicianService.class).declineConnectInvite(invite, declined::complete,
                error -> declined.completeExceptionally(new AssertionError(error)));
        assertTrue(declined.get(10, TimeUnit.SECONDS).getSuccess());
        // the list shows what the server holds at the last fetch
        await(() -> {
            bob.get(MusicianService.class).fetchInvitesFromServer();
            return bob.get(MusicianService.class).connectRequests().isEmpty();
        });

        alice.get(MusicianService.class).getConnectionsFromServer();
        bob.get(MusicianService.class).getConnectionsFromServer();
        // Emptiness is true before any fetch lands as well, so await would pass at once; settle is
        // used so the fetched results have arrived before the assertions.
        TestFx.settle();
        assertTrue(alice.get(MusicianService.class).currentConnections().isEmpty());
        assertTrue(bob.get(MusicianService.class).currentConnections().isEmpty());
    }

    private static UserConnectRequestResultDto sendConnectRequest(TestMusician from, String username)
            throws Exception {
        CompletableFuture<UserConnectRequestResultDto> result = new CompletableFuture<>();
        from.get(MusicianService.class).sendConnectRequest(username, result::complete,
                error -> result.completeExceptionally(new AssertionError(error)));
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Expects exactly one pending request and returns it; a second request would keep the await
     * below from passing.
     */
    private static ConnectInviteDto awaitInvite(TestMusician to) throws Exception {
        // what the program does when the server pushes the invite, or at log-in
        to.get(MusicianService.class).fetchInvitesFromServer();
        await(() -> to.get(MusicianService.class).connectRequests().size() == 1);
        return to.get(MusicianService.class).connectRequests().get(0);
    }
}
