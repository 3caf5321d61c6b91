/*
 * Keeps one PeerConnect per musician id and drives the peer-to-peer sessions for the local user.
 * After initialize, a scheduled poll walks every listed musician. For each one whose PeerConnect
 * is not connected, it tears down what is left and sends a fresh connect request through the host.
 * Incoming requests arrive through startNewPeerSession, which picks the peer's private or public
 * address, stores it on the Musician and hands a UdpSessionDto to that musician's PeerConnect.
 * shutdown cancels the poll and disconnects every cached connection.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.main.ShutdownService;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.netcomm.status.StatusReporter;
import com.obletor.core.dto.netcomm.PeerConnectRequestDto;
import com.obletor.core.dto.netcomm.UdpSessionDto;
import com.obletor.core.netcomm.NetworkAddressService;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class PeerComm {
    private static final String RUNNER_NAME = "Obletor Peer Connect Polling";
    /**
     * Period given to the schedule runner for pollForPeers; each poll sends one new request per
     * musician that is not connected.
     */
    private static final int PEER_POLLING_PERIOD = 30000;

    private static final Logger LOG = LoggerFactory.getLogger(PeerComm.class);

    private final PeerConnectInjectory peerConnectInjectory;
    private final MusicianService musicianService;
    private final NetworkAddressService addressService;
    private final StatusReporter statusReporter;
    private final ScheduleRunner scheduleRunner;

    /**
     * Cache keyed by musician id. Entries are created lazily by getPeerConnect and never removed
     * here, so a musician keeps the same PeerConnect across reconnects and shutdown reaches every
     * one of them.
     */
    private final Map<String, PeerConnect> musicianConnections = new ConcurrentHashMap<>();
    /**
     * Holds the polling task once initialize has run so shutdown can cancel it; while it is empty,
     * shutdown only disconnects peers.
     */
    private final AtomicReference<Optional<ScheduledFuture<?>>> pollingTask = new AtomicReference<>(Optional.empty());

    @Inject
    public PeerComm(PeerConnectInjectory peerConnectInjectory,
                    MusicianService musicianService,
                    NetworkAddressService addressService,
                    StatusReporter statusReporter,
                    ScheduleRunnerInjectory scheduleRunnerInjectory,
                    ShutdownService shutdownService) {
        this.peerConnectInjectory = peerConnectInjectory;
        this.musicianService = musicianService;
        this.addressService = addressService;
        this.statusReporter = statusReporter;
        this.scheduleRunner = scheduleRunnerInjectory.createScheduleRunner(RUNNER_NAME);
        // Stops this runner on application shutdown, independently of this class's own shutdown
        // method.
        shutdownService.registerShutdownCallback(RUNNER_NAME, () -> scheduleRunner.shutdown(), () -> scheduleRunner.shutdownNow());
    }

    public void initialize() {
        // pollForPeers runs on the runner's thread, not on the thread that called initialize.
        ScheduledFuture<?> task = scheduleRunner.runScheduledTask(() -> pollForPeers(), PEER_POLLING_PERIOD);
        pollingTask.set(Optional.of(task));

        LOG.info("CommServer initialized.");
    }

    private void pollForPeers() {
        for(Musician remoteMusician : musicianService.listMusicians()) {
            PeerConnect peerConnect = getPeerConnect(remoteMusician);
            // A musician with no DatagramPeer yet also counts as not connected, so first contacts
            // take the same path as dropped ones.
            if(!peerConnect.isConnected()) {
                // reset the connection and ask the host to broker a new one
                peerConnect.disconnectPeer();
                peerConnect.requestPeerConnectionViaHost();
            }
        }
    }

    public PeerConnect startNewPeerSession(PeerConnectRequestDto peerConnectRequest) {
        String peerUserId = peerConnectRequest.getFrom().getId();
        Musician musician = musicianService.getMusician(peerUserId);
        // A request from an id that MusicianService does not know returns null without touching
        // any connection, so callers must handle null.
        if (musician == null) return null;

        // When both sides share a public host and the peer's private host is in the local subnet,
        // the private host and port are used; otherwise the public pair is used, so peers behind
        // one router talk directly on the LAN.
        if(isOnSameLocalNetwork(peerConnectRequest)) {
            musician.setSocketAddress(peerConnectRequest.getPrivateHost(), peerConnectRequest.getPrivatePort());
        } else {
            musician.setSocketAddress(peerConnectRequest.getPublicHost(), peerConnectRequest.getPublicPort());
        }

        // The address must be stored before this point because the session request below reads
        // host and port back from the Musician.
        PeerConnect peerConnect = getPeerConnect(musician);

        UdpSessionDto sessionRequest = UdpSessionDto.builder()
                .host(musician.getHost())
                .port(musician.getPort())
                .sessionId(peerConnectRequest.getSessionId())
                .userId(peerUserId)
                .build();

        // connect may ignore this request when the current session should be kept; the same
        // PeerConnect is returned either way.
        peerConnect.connect(sessionRequest);

        return peerConnect;
    }

    private boolean isOnSameLocalNetwork(PeerConnectRequestDto peerConnectRequest) {
        // return true if same public host and private host is in same subnet
        return statusReporter.getPublicHost().contentEquals(peerConnectRequest.getPublicHost())
                && addressService.isSameSubnet(peerConnectRequest.getPrivateHost());
    }

    public PeerConnect getPeerConnect(String musicianId) {
        // computeIfAbsent makes creation atomic per id, so the poll and incoming requests share
        // one PeerConnect for a musician.
        PeerConnect peerConnect = musicianConnections.computeIfAbsent(musicianId, id -> createPeerConnect(id));
        return peerConnect;
    }

    public PeerConnect getPeerConnect(Musician musician) {
        String musicianId = musician.getId();
        return getPeerConnect(musicianId);
    }

    public void shutdown() {
        Optional<ScheduledFuture<?>> optionalTask = pollingTask.get();
        if(optionalTask.isPresent()) {
            ScheduledFuture<?> task = optionalTask.get();
            // Passing true interrupts a poll that is running at this moment.
            task.cancel(true);
        }

        for (PeerConnect peerConnect : musicianConnections.values()) {
            LOG.info("Shutting down client...");
            // Sends an OFFLINE event to an active peer before closing it; a send failure is logged
            // inside disconnectPeer and does not stop this loop.
            peerConnect.disconnectPeer();
        }
        LOG.info("PeerComm shutdown.");
    }

    private PeerConnect createPeerConnect(String musicianId) {
        // Looks the Musician up again by id, so the new PeerConnect holds whatever object
        // MusicianService returns at creation time.
        Musician musician = musicianService.getMusician(musicianId);
        PeerConnect peerConnect = peerConnectInjectory.createPeerConnect(musician);
        return peerConnect;
    }
}
