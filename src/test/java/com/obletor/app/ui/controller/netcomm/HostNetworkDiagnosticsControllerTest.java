/*
 * Loads the host network diagnostics view for a program started with TestMusician.online, runs the
 * controller's test action and reads the result labels by id. Each of the three pings, serverHttp,
 * clientUdp and peerUdp, has labels whose ids are the ping name plus PingStatus, PublicIp and
 * PingTime. The first test expects the session ONLINE and every ping to reach SUCCESS with a
 * host:port address and a non-negative time. The second stops the server and clears the session
 * first, then expects OFFLINE and FAILED for all three.
 */
package com.obletor.app.ui.controller.netcomm;

import static com.obletor.app.main.TestFx.await;
import static com.obletor.app.main.TestFx.call;
import static com.obletor.app.main.TestFx.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.main.TestMusician;
import com.obletor.app.session.ServerSession;
import com.obletor.app.ui.view.loader.ResourceLoader;

import java.nio.file.Path;

import javafx.scene.Parent;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostNetworkDiagnosticsControllerTest {

    @TempDir
    Path dataDir;

    private TestMusician program;
    private Parent view;
    private HostNetworkDiagnosticsController controller;

    /**
     * Each test gets a fresh program in its own data directory and a view loaded on the JavaFX
     * thread through call, so no controller state carries over between tests.
     */
    @BeforeEach
    void openDiagnostics() throws Exception {
        program = TestMusician.online(dataDir);
        var loaded = call(() -> program.get(ResourceLoader.class)
                .<Parent, HostNetworkDiagnosticsController>load("/fxml/networking/HostNetworkDiagnostics.fxml"));
        view = loaded.getRoot();
        controller = loaded.getController();
    }

    @AfterEach
    void close() {
        program.close();
    }

    @Test
    void testPingsTheStandInOverHttpAndBothUdpPorts() throws Exception {
        assertEquals("ONLINE", text("#sessionStatus"));

        run(controller::test);

        for (String ping : new String[] {"serverHttp", "clientUdp", "peerUdp"}) {
            // The pings end after test returns, so each status is polled with await rather than
            // read once; the address must be any text, a colon and digits.
            await(() -> "SUCCESS".equals(text("#" + ping + "PingStatus")), ping + " ping succeeds");
            assertTrue(text("#" + ping + "PublicIp").matches(".+:\\d+"), ping + " public address");
            assertTrue(Long.parseLong(text("#" + ping + "PingTime")) >= 0, ping + " time");
        }
    }

    @Test
    void pingsFailOnceTheServerIsStoppedAndTheProgramIsOffline() throws Exception {
        program.stopServer();
        // as the session upkeep does when it can no longer reach the server
        program.get(ServerSession.class).clearSession();

        run(controller::test);

        assertEquals("OFFLINE", text("#sessionStatus"));
        for (String ping : new String[] {"serverHttp", "clientUdp", "peerUdp"}) {
            await(() -> "FAILED".equals(text("#" + ping + "PingStatus")), ping + " ping fails");
        }
    }

    /**
     * The cast to Label means an id that finds no node fails with an exception instead of
     * returning null.
     */
    private String text(String id) {
        return ((Label) view.lookup(id)).getText();
    }
}
