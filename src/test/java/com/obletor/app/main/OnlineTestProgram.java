package com.obletor.app.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.account.AccountService;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.netcomm.common.NetCommServices;
import com.obletor.app.session.ServerSession;
import com.obletor.app.ui.services.WindowsService;
import com.obletor.core.dto.account.VerificationTokenDto;
import com.obletor.stubs.server.StandInServerSupport;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The program with its networking started, pointed at a stand-in server of its own, and logged in to a new
 * account made as the installer makes it.
 */
public final class OnlineTestProgram implements AutoCloseable {

    private final StandInServerSupport server;
    private final TestProgram program;
    private boolean serverRunning = true;

    public OnlineTestProgram(Path dataDir) throws Exception {
        System.setProperty("com.audiozirrus.app.localserver", "true");
        System.setProperty("com.audiozirrus.netcomm.client.remote.host", "127.0.0.1");
        server = new StandInServerSupport();
        program = new TestProgram(dataDir);
        // the main window, which the program's alerts belong to
        get(WindowsService.class).setPrimaryStage(onFx(() -> {
            Stage main = new Stage();
            main.setScene(new Scene(new Pane()));
            return main;
        }));

        AccountService accounts = get(AccountService.class);
        UserProfile user = new UserProfile();
        user.setUsername("tester");
        user.setName("Tester");
        user.setEmail("tester@example.org");
        AtomicReference<String> requestId = new AtomicReference<>();
        accounts.requestVerificationCode(user.getEmail(), r -> requestId.set(r.getValue()), e -> { });
        VerificationTokenDto code = VerificationTokenDto.builder().requestId(requestId.get())
                .tokenId(user.getEmail()).tokenValue(server.lastCodeFor(user.getEmail())).build();
        String password = "secret-" + user.getUserId();
        accounts.createAccount(user, code, password, r -> { }, e -> { });
        get(ProfileStore.class).saveUserProfile(user);
        get(NetCommServices.class).initialize();
        accounts.loginToAccount(password, r -> { }, e -> { });
        assertTrue(get(ServerSession.class).hasSession(), "logged in");
    }

    public <T> T get(Class<T> type) {
        return program.get(type);
    }

    public void stopServer() {
        server.close();
        serverRunning = false;
    }

    @Override
    public void close() {
        try {
            onFx(() -> {
                List.copyOf(Window.getWindows()).forEach(Window::hide);
                return null;
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        get(NetCommServices.class).shutdown();
        if (serverRunning) {
            server.close();
        }
        program.close();
        System.clearProperty("com.audiozirrus.app.localserver");
        System.clearProperty("com.audiozirrus.netcomm.client.remote.host");
    }

    /** Starts the JavaFX toolkit unless a test of this run started it already. */
    public static void startJavaFx() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
        Platform.setImplicitExit(false);
    }

    /** Runs the call on the JavaFX thread and returns its result. */
    public static <T> T onFx(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /** Waits up to ten seconds for the condition, checked on the JavaFX thread. */
    public static void await(BooleanSupplier condition, String what) throws Exception {
        for (int wait = 0; wait < 200; wait++) {
            if (onFx(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out waiting until " + what);
    }
}
