/*
 * Manages the UDP link to one remote musician. A session starts outbound, when
 * requestPeerConnectionViaHost asks the host server to broker one. It starts inbound when connect
 * receives a UdpSessionDto and builds a DatagramPeer for it after a simultaneous-connection check.
 * While a DatagramPeer is held, a scheduled task sends the local user's ONLINE status and marks
 * the remote musician UNKNOWN once its status timestamp is older than
 * SIMULTANEOUS_CONNECTION_PERIOD. disconnectPeer sends OFFLINE, cancels that task and drops the
 * DatagramPeer; most other methods delegate to the current DatagramPeer.
 */
package com.obletor.app.netcomm.peer.connect;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.main.ShutdownService;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.musician.Musician;
import com.obletor.app.netcomm.client.ServerUdpClient;
import com.obletor.app.netcomm.common.UdpPingDiagnostics;
import com.obletor.app.state.ShareStateCapture;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.musician.MusicianDto;
import com.obletor.core.dto.musician.MusicianStatus;
import com.obletor.core.dto.musician.MusicianStatusDto;
import com.obletor.core.dto.netcomm.PeerConnectRequestDto;
import com.obletor.core.dto.netcomm.UdpSessionDto;
import com.obletor.core.netcomm.NetworkAddressService;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DeliveryMode;
import com.obletor.core.netcomm.msg.SendMessage;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.util.OptionalAtomicReference;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;
import com.obletor.core.util.SystemTime;
import com.obletor.core.util.UniqueIdGenerator;

import java.util.Optional;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeerConnect {
    private static final String RUNNER_NAME = "Obletor Peer Connect Status Sync";
    private static final int STATUS_PERIOD = 5_000;
    /**
     * In milliseconds, since it is compared with currentTimeMillis. It is the window in which a
     * competing incoming session is ignored and also the age at which the peer's status is treated
     * as stale.
     */
    private static final long SIMULTANEOUS_CONNECTION_PERIOD = 10_000;

    private final Musician musician;
    private final DatagramPeerInjectory datagramPeerInjectory;
    /**
     * Runner owned by this instance and used only for the status task.
     */
    private final ScheduleRunner scheduleRunner;
    private final ProfileStore profileStore;
    private final ServerUdpClient clientComm;
    private final SystemTime systemTime;
    private final JavaFxRunner javaFxRunner;
    private final NetworkAddressService addressService;
    private final CryptoService cryptoService;

    /**
     * Future of the status task for the current session; empty until the first session is created.
     */
    private final AtomicReference<Optional<ScheduledFuture<?>>> statusTask = new AtomicReference<>(Optional.empty());
    /**
     * Turns a Musician into the MusicianDto that is sent in connect requests.
     */
    private final ShareStateCapture musicianState = new ShareStateCapture();

    /**
     * Last status handed in through setPeerStatus; null until the first call.
     */
    private MusicianStatusDto currentStatus;
    /**
     * Empty whenever no session is live; isConnected, sendMessage, the status messages,
     * getSessionId and runPingTest all treat empty as no session.
     */
    private OptionalAtomicReference<DatagramPeer> datagramPeer = OptionalAtomicReference.empty();


    private static final Logger LOG = LoggerFactory.getLogger(PeerConnect.class);

    public PeerConnect(Musician musician,
                       DatagramPeerInjectory datagramPeerInjectory,
                       ScheduleRunnerInjectory scheduleRunnerInjectory,
                       ProfileStore profileStore,
                       ServerUdpClient clientComm,
                       SystemTime systemTime,
                       JavaFxRunner javaFxRunner,
                       NetworkAddressService addressService,
                       CryptoService cryptoService,
                       ShutdownService shutdownService) {
        LOG.debug("Creating new peer connection to invite {} : {}", musician.getName(), musician.getId());
        this.cryptoService = cryptoService;
        this.musician = musician;
        this.datagramPeerInjectory = datagramPeerInjectory;
        this.scheduleRunner = scheduleRunnerInjectory.createScheduleRunner(RUNNER_NAME);
        this.profileStore = profileStore;
        this.clientComm = clientComm;
        this.systemTime = systemTime;
        this.javaFxRunner = javaFxRunner;
        this.addressService = addressService;
        // Each PeerConnect registers its own runner with the shutdown service, so cached
        // connections are stopped on application shutdown even without PeerComm.shutdown.
        shutdownService.registerShutdownCallback(RUNNER_NAME, scheduleRunner::shutdown, scheduleRunner::shutdownNow);
    }

    public void connect(UdpSessionDto connectRequest) {
        LOG.debug("Received request to connect to {} member={} session={}", musician.getName(), musician.getId(), connectRequest.getSessionId());
        // Returns without touching the current session when the check decides to keep it.
        if(!notIgnoreForSimultaneousConnection(connectRequest)) return;

        createNewDatagramPeer(connectRequest);
    }

    public boolean isConnected() {
        return datagramPeer.map(DatagramPeer::isConnected).orElse(false);
    }

    public void sendMessage(SendMessage message) {
        sendMessage(message, true);
    }

    public void sendMessage(SendMessage message, boolean waitForConnection) {
        // With waitForConnection false, the message is sent to any existing DatagramPeer even
        // before it reports connected, and it is dropped without an error when none exists.
        if(waitForConnection && !isConnected()) {
            throw new PeerConnectionException("Failed to send message.  Peer not currently connected.");
        }

        datagramPeer.ifPresent(d -> d.sendMessage(message));
    }

    public void setPeerStatus(MusicianStatusDto currentStatus) {
        this.currentStatus = currentStatus;
    }

    public MusicianStatusDto getPeerStatus() {
        return this.currentStatus;
    }

    public void disconnectPeer() {
        LOG.debug("Shutting down current connection to peer {} : {}", musician.getName(), musician.getId());
        try {
            // Sent first, while the DatagramPeer still exists; a failure is only logged so the
            // teardown below always runs.
            sendPeerDisconnectMessage();
        } catch (RuntimeException e) {
            LOG.warn("Failed to send disconnect message to peer {} : {}", musician.getName(), musician.getId(), e);
        }
        statusTask.get().ifPresent(t -> t.cancel(true));
        datagramPeer.ifPresent(DatagramPeer::shutdown);
        // Cleared last, so a later connect or isConnected sees no session.
        datagramPeer = OptionalAtomicReference.empty();
    }

    void requestPeerConnectionViaHost() {
        Musician userProfile = profileStore.loadUserProfileAsMusician();
        // The local user's profile becomes the from side of the request.
        MusicianDto localMusician = musicianState.capture(userProfile);

        // A fresh session id and a secret key derived by CryptoService for that id are made for
        // each request.
        String sessionId = UniqueIdGenerator.generateId();
        String secretKey = cryptoService.generateSecretKeyForSession(sessionId);

        LOG.info("Initiating peer connection to {} : {}", musician.getName(), musician.getId());

        // Only the private host and port are filled in; no public host or port is set on this
        // request.
        String privateHost = addressService.getLocalHostName();
        int privatePort = addressService.getPeerPort();

        PeerConnectRequestDto peerConnectRequestDto = PeerConnectRequestDto.builder()
                .to(musicianState.capture(musician))
                .from(localMusician)
                .fromInitiator(true)
                .sessionId(sessionId)
                .secretKey(secretKey)
                .privateHost(privateHost)
                .privatePort(privatePort)
                .build();
        SendMessage sendMessage = SendMessage.createSendMessage()
                .type(ServerMessages.PEER_CONNECT_REQUEST.name())
                .dto(peerConnectRequestDto).build();

        // Goes to the host server, not directly to the peer.
        clientComm.sendOnPeerPort(sendMessage);

        LOG.debug("Peer connect request sent to host userId={} name={} ", musician.getId(), musician.getName());
    }

    private boolean notIgnoreForSimultaneousConnection(UdpSessionDto connectRequest) {
        // Accepts when no DatagramPeer exists, when the current session id sorts before the
        // incoming one by String.compareTo, or when the current session is more than 10,000 ms
        // old. Example: current id "b" started at 0, incoming "a" at 4,000: "b" sorts after "a"
        // and 4,000 is not past 10,000, so the request is ignored; the same request at 12,000
        // would replace the session.
        return datagramPeer.map(d -> d.getSessionId().compareTo(connectRequest.getSessionId()) < 0
                                                || systemTime.currentTimeMillis() > d.getStartTime() + SIMULTANEOUS_CONNECTION_PERIOD)
                           .orElse(true);
    }

    private void createNewDatagramPeer(UdpSessionDto connectRequest) {
        // Tears down any current session, including its status task, before the new one is built.
        disconnectPeer();

        LOG.debug("Connecting to invite {} : {} at host {} and port {}", musician.getName(), musician.getId(), musician.getHost(), musician.getPort());

        DatagramPeer peer = datagramPeerInjectory.createDatagramPeer(connectRequest);
        // connect is called before the peer is stored, so other methods only ever see a peer on
        // which connect has already run.
        peer.connect();

        datagramPeer = OptionalAtomicReference.of(peer);
        // Starts periodic status sends for this session; the future is kept so disconnectPeer can
        // cancel it.
        ScheduledFuture<?> task = scheduleRunner.runScheduledTask(this::sendPeerStatus, STATUS_PERIOD, STATUS_PERIOD);
        statusTask.set(Optional.of(task));
    }

    private void sendPeerStatus() {
        sendPeerStatusMessage();

        // Example: last status at 1,000 and now 12,500 gives an age of 11,500, which is over
        // 10,000, so the status becomes UNKNOWN.
        long statusAge = systemTime.currentTimeMillis() - musician.getStatusTimestamp();
        if(statusAge > SIMULTANEOUS_CONNECTION_PERIOD) {
            // The Musician is changed on the JavaFX thread. Resetting the timestamp there restarts
            // the 10,000 ms window, so UNKNOWN is not set again on every tick.
            javaFxRunner.runLater(() -> {
                musician.setStatus(MusicianStatus.UNKNOWN);
                musician.setStatusTimestamp(systemTime.currentTimeMillis());
            });
        }
    }

    private void sendPeerDisconnectMessage() {
        UserProfile userProfile = profileStore.loadUserProfile();
        // Sends only when a profile is loaded and the DatagramPeer reports active; otherwise
        // nothing is sent and no error is raised.
        if(userProfile != null && datagramPeer.map(DatagramPeer::isActive).orElse(false)) {
            MusicianStatusDto dto = MusicianStatusDto.builder()
                    .status(MusicianStatus.OFFLINE)
                    .userId(userProfile.getUserId())
                    .build();
            SendMessage peerDisconnectMessage = SendMessage.createSendMessage()
                    .type(ClientMessages.PEER_DISCONNECT.name())
                    .deliveryMode(DeliveryMode.EVENT)
                    .dto(dto)
                    .build();
            datagramPeer.orElseThrow().sendMessage(peerDisconnectMessage);
        }
    }

    private void sendPeerStatusMessage() {
        UserProfile userProfile = profileStore.loadUserProfile();
        // Same guards as the disconnect message; this one carries ONLINE with the local user id.
        if(userProfile != null && datagramPeer.map(DatagramPeer::isActive).orElse(false)) {
            MusicianStatusDto dto = MusicianStatusDto.builder()
                    .status(MusicianStatus.ONLINE)
                    .userId(userProfile.getUserId())
                    .build();
            SendMessage peerStatusMessage = SendMessage.createSendMessage()
                    .type(ClientMessages.PEER_MUSICIAN_STATUS.name())
                    .deliveryMode(DeliveryMode.EVENT)
                    .dto(dto)
                    .build();
            datagramPeer.orElseThrow().sendMessage(peerStatusMessage);
        }
    }

    public Optional<String> getSessionId() {
        // Empty when no session is live.
        return datagramPeer.map(DatagramPeer::getSessionId);
    }

    public void runPingTest(int reps, int period) {
        // Does nothing when no session is live.
        datagramPeer.ifPresent(d -> d.runPingTest(reps, period));
    }

    public UdpPingDiagnostics getUdpPingDiagnostics() {
        return datagramPeer.orElseThrow().getUdpPingDiagnostics();
    }
}
