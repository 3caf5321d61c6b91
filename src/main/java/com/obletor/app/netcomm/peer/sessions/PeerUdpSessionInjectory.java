/*
 * Singleton factory for both kinds of session. A peer session gets the shared reader and writer
 * factories, which it calls with its own id. It also gets a sync, profile, ping receiver, clock
 * and crypto service, each fetched from its Guice Provider on every call, so whether sessions
 * share an instance depends on how those types are bound. A server session gets only the profile,
 * ping receiver and clock.
 */
package com.obletor.app.netcomm.peer.sessions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.netcomm.common.PeerPingReceiver;
import com.obletor.app.netcomm.peer.chunking.PeerMessageReaderInjectory;
import com.obletor.app.netcomm.peer.chunking.PeerMessageWriterInjectory;
import com.obletor.app.netcomm.peer.sync.PeerSync;
import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.util.SystemTime;

import java.net.InetSocketAddress;
import java.util.function.Consumer;

@Singleton
public class PeerUdpSessionInjectory {
    private final PeerMessageReaderInjectory peerMessageReaderInjectory;
    private final PeerMessageWriterInjectory peerMessageWriterInjectory;
    /**
     * Providers rather than instances, so the collaborators are resolved at the moment each
     * session is created, not once when the factory is built.
     */
    private final Provider<PeerSync> peerSyncProvider;
    private final Provider<ProfileControl> profileControlProvider;
    private final Provider<PeerPingReceiver> pingReceiverProvider;
    private final Provider<SystemTime> systemTimeProvider;
    private final Provider<CryptoService> cryptoServiceProvider;

    @Inject
    public PeerUdpSessionInjectory(PeerMessageReaderInjectory peerMessageReaderInjectory,
                                   PeerMessageWriterInjectory peerMessageWriterInjectory,
                                   Provider<PeerSync> peerSyncProvider, Provider<ProfileControl> profileControlProvider,
                                   Provider<PeerPingReceiver> pingReceiverProvider, Provider<SystemTime> systemTimeProvider,
                                   Provider<CryptoService> cryptoServiceProvider) {
        this.peerMessageReaderInjectory = peerMessageReaderInjectory;
        this.peerMessageWriterInjectory = peerMessageWriterInjectory;
        this.peerSyncProvider = peerSyncProvider;
        this.profileControlProvider = profileControlProvider;
        this.pingReceiverProvider = pingReceiverProvider;
        this.systemTimeProvider = systemTimeProvider;
        this.cryptoServiceProvider = cryptoServiceProvider;
    }

    /**
     * The end callback is passed through unchanged; PeerUdpSessions supplies one that removes the
     * session by id.
     */
    public PeerUdpSession createPeerUdpSession(String sessionId, String userId, InetSocketAddress socketAddress, Consumer<String> endSessionCallback) {
        return new PeerUdpSession(sessionId,
                                  userId,
                                  socketAddress,
                                  endSessionCallback,
                                  peerMessageReaderInjectory,
                                  peerMessageWriterInjectory,
                                  peerSyncProvider.get(),
                                  profileControlProvider.get(),
                                  pingReceiverProvider.get(),
                                  systemTimeProvider.get(),
                                  cryptoServiceProvider.get()
                );
    }

    /**
     * No crypto service is passed, so a server session writes its ping acks without encryption.
     */
    public ServerUdpSession createServerUdpSession(SessionDto sessionDto) {
        return new ServerUdpSession(sessionDto, profileControlProvider.get(), pingReceiverProvider.get(), systemTimeProvider.get());
    }
}
