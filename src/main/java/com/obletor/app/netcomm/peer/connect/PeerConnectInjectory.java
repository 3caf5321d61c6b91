/*
 * Builds PeerConnect instances, each bound to one Musician, and fills the other nine constructor
 * arguments from Guice providers. PeerComm calls createPeerConnect through its cache the first
 * time it sees a musician id. Each dependency is fetched through a Provider at creation time
 * rather than held as an instance. So what each PeerConnect receives follows the scope of that
 * binding: a singleton binding yields the shared instance, and an unscoped one yields a new object
 * per connection.
 */
package com.obletor.app.netcomm.peer.connect;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.main.ShutdownService;
import com.obletor.app.musician.Musician;
import com.obletor.app.netcomm.client.ServerUdpClient;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.netcomm.NetworkAddressService;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.util.ScheduleRunnerInjectory;
import com.obletor.core.util.SystemTime;

@Singleton
public class PeerConnectInjectory {

    /**
     * Providers are stored rather than resolved objects; nothing is fetched from them until
     * createPeerConnect runs.
     */
    private final Provider<DatagramPeerInjectory> datagramPeerInjectoryProvider;
    private final Provider<ScheduleRunnerInjectory> scheduleRunnerInjectoryProvider;
    private final Provider<ProfileStore> profileStoreProvider;
    private final Provider<ServerUdpClient> clientCommProvider;
    private final Provider<SystemTime> systemTimeProvider;
    private final Provider<JavaFxRunner> javaFxRunnerProvider;
    private final Provider<NetworkAddressService> addressServiceProvider;
    private final Provider<CryptoService> cryptoServiceProvider;
    private final Provider<ShutdownService> shutdownServiceProvider;

    @Inject
    public PeerConnectInjectory(Provider<DatagramPeerInjectory> datagramPeerInjectoryProvider,
                                Provider<ScheduleRunnerInjectory> scheduleRunnerInjectoryProvider,
                                Provider<ProfileStore> profileStoreProvider,
                                Provider<ServerUdpClient> clientCommProvider,
                                Provider<SystemTime> systemTimeProvider,
                                Provider<JavaFxRunner> javaFxRunnerProvider,
                                Provider<NetworkAddressService> addressServiceProvider,
                                Provider<CryptoService> cryptoServiceProvider,
                                Provider<ShutdownService> shutdownServiceProvider) {
        this.datagramPeerInjectoryProvider = datagramPeerInjectoryProvider;
        this.scheduleRunnerInjectoryProvider = scheduleRunnerInjectoryProvider;
        this.profileStoreProvider = profileStoreProvider;
        this.clientCommProvider = clientCommProvider;
        this.systemTimeProvider = systemTimeProvider;
        this.javaFxRunnerProvider = javaFxRunnerProvider;
        this.addressServiceProvider = addressServiceProvider;
        this.cryptoServiceProvider = cryptoServiceProvider;
        this.shutdownServiceProvider = shutdownServiceProvider;
    }

    /**
     * Package-private, so only code in this package, such as PeerComm, can create connections. The
     * musician is passed through unchanged and stays fixed for the life of the connection.
     */
    PeerConnect createPeerConnect(Musician musician) {
        return new PeerConnect(musician,
                datagramPeerInjectoryProvider.get(),
                scheduleRunnerInjectoryProvider.get(),
                profileStoreProvider.get(),
                clientCommProvider.get(),
                systemTimeProvider.get(),
                javaFxRunnerProvider.get(),
                addressServiceProvider.get(),
                cryptoServiceProvider.get(),
                shutdownServiceProvider.get()
        );
    }
}
