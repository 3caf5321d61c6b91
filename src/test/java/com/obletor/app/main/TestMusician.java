package com.obletor.app.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.util.Modules;
import com.obletor.app.account.AccountService;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.inject.AppGuiceModule;
import com.obletor.app.messaging.common.MessageCenter;
import com.obletor.app.messaging.common.MusicianMessage;
import com.obletor.app.messaging.storage.InboundMessageService;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.netcomm.common.NetCommServices;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.session.ServerSession;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.sync.ProjectMessageStorage;
import com.obletor.app.ui.services.WindowsService;
import com.obletor.app.util.AppSystemProperties;
import com.obletor.core.dto.account.VerificationTokenDto;
import com.obletor.core.inject.CommonGuiceModule;
import com.obletor.core.util.NetworkSystemProperties;
import com.obletor.stubs.server.StandInServerSupport;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One musician's program, built from the modules ApplicationLauncher joins, with an account on the
 * stand-in server and logged in over HTTP as the program does at start. Its data folder and UDP ports
 * are its own, as a second program started with its own folder, profile and port settings has them;
 * they are given to this program's settings services, since system properties are one per process.
 * {@link #online(Path)} gives a single program a stand-in server of its own.
 */
public final class TestMusician implements AutoCloseable {

    private static final String PASSWORD = "secret-password";

    private final Injector injector;
    private final UserProfile profile;
    private boolean networking;
    private StandInServerSupport ownServer;

    /**
     * The three-argument constructor passes 0 for both ports.
     */
    public TestMusician(Path dataDir, StandInServerSupport server, String username, int clientPort, int peerPort) {
        TestFx.start();
        // The settings services are replaced per instance, so several musicians in one process can
        // each have their own folder, ports and server host.
        injector = Guice.createInjector(Modules.override(new OsSpecificServiceModule(), new AppGuiceModule(),
                new CommonGuiceModule(), new ApplicationServicesModule(null)).with(binder -> {
            binder.bind(AppSystemProperties.class).toInstance(new AppSystemProperties() {
                @Override
                public String getUserHome() {
                    return dataDir.toString();
                }

                @Override
                public String getUserDir() {
                    return dataDir.toString();
                }

                @Override
                public boolean getLocalServerMode() {
                    return true;
                }
            });
            binder.bind(NetworkSystemProperties.class).toInstance(new NetworkSystemProperties() {
                @Override
                public int getPeerPort() {
                    return peerPort;
                }

                @Override
                public int getClientPort() {
                    return clientPort;
                }

                @Override
                public String getServerHost() {
                    return "127.0.0.1";
                }
            });
        }));

        profile = new UserProfile();
        profile.setUsername(username);
        // The name is the username with its first letter in capitals, for example "alice" gives
        // "Alice"; an empty username makes substring throw.
        profile.setName(username.substring(0, 1).toUpperCase() + username.substring(1));
        profile.setEmail(username + "@mail.test");
        get(ProfileStore.class).saveUserProfile(profile);

        AccountService accountService = get(AccountService.class);
        AtomicReference<String> requestId = new AtomicReference<>();
        // The callbacks are read right after the calls return, so they must have run by then.
        // Errors are ignored and surface only as a missing request id and the failed assertion
        // below.
        accountService.requestVerificationCode(profile.getEmail(), r -> requestId.set(r.getValue()), e -> { });
        VerificationTokenDto token = VerificationTokenDto.builder()
                .requestId(requestId.get())
                .tokenId(profile.getEmail())
                .tokenValue(server.lastCodeFor(profile.getEmail()))
                .build();
        AtomicReference<Boolean> created = new AtomicReference<>(false);
        accountService.createAccount(profile, token, PASSWORD, r -> created.set(r.getSuccess()), e -> { });
        assertTrue(created.get(), "account created");
    }

    public TestMusician(Path dataDir, StandInServerSupport server, String username) {
        this(dataDir, server, username, 0, 0);
    }

    /**
     * The program with a stand-in server of its own, its networking started, logged in to a new account and
     * with a main window for its alerts.
     */
    public static TestMusician online(Path dataDir) throws IOException {
        StandInServerSupport server = new StandInServerSupport();
        // Fixed ports, unlike the 0 ports of the three-argument constructor.
        TestMusician tester = new TestMusician(dataDir, server, "tester", 4445, 5432);
        // Kept so that close, or stopServer, closes this server.
        tester.ownServer = server;
        TestFx.givePrimaryStage(tester.get(WindowsService.class));
        tester.startNetworking();
        tester.logIn();
        return tester;
    }

    /** Loads the preferences and starts the project and message storage, as the program does at start. */
    public void startStorage() {
        get(PreferencesStore.class).load();
        get(ProjectStore.class).initialize();
        get(ProjectMessageStorage.class).initialize();
    }

    /** Starts the program's UDP ports, server status reports and peer polling, as the program does at start. */
    public void startNetworking() {
        get(NetCommServices.class).initialize();
        networking = true;
    }

    /** Logs in over HTTP, as the program's session upkeep does. */
    public void logIn() {
        get(AccountService.class).loginToAccount(PASSWORD, r -> { }, e -> { });
        assertTrue(get(ServerSession.class).hasSession(), "logged in");
    }

    /** Waits for a message of this type, syncing as the program does when the server says there are new ones. */
    public <T extends MusicianMessage> T awaitMessage(Class<T> type) throws InterruptedException {
        // Up to 50 rounds: a sync, then 100 ms of waiting, about 5 s plus the sync time.
        for (int wait = 0; wait < 50; wait++) {
            get(InboundMessageService.class).syncMessagesWithServer();
            Thread.sleep(100);
            // The message list is read on the JavaFX thread.
            Optional<T> message = TestFx.call(() -> get(MessageCenter.class).getMessages().stream()
                    .filter(type::isInstance).map(type::cast).findFirst());
            if (message.isPresent()) {
                return message.get();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " arrived");
    }

    public void stopServer() {
        ownServer.close();
        // Cleared so that close does not close the server a second time; getOwnServer returns null
        // afterwards.
        ownServer = null;
    }

    public StandInServerSupport getOwnServer() {
        return ownServer;
    }

    public <T> T get(Class<T> type) {
        return injector.getInstance(type);
    }

    public String getUserId() {
        return profile.getUserId();
    }

    public String getUsername() {
        return profile.getUsername();
    }

    @Override
    public void close() {
        TestFx.closeWindows();
        // Networking is shut down only when startNetworking ran.
        if (networking) {
            // as at the program's exit
            get(NetCommServices.class).shutdown();
            get(ShutdownService.class).shutdownAll();
        }
        if (ownServer != null) {
            ownServer.close();
        }
    }
}
