/*
 * Runs the real start sequence on a temporary folder that serves as both the working directory and
 * the user home, and drives the first-run account windows through TestFx as a user would.
 * SystemExit is bound to a RecordingExit in the injector that builds the Launcher and, through
 * createAppInjector, in the injector the launcher builds. An exit therefore only sets a flag and
 * leaves the shared toolkit running. Server properties point the program at the loopback address
 * for the whole class. Each test's changes to user.dir, the home override and the working
 * directory are undone afterwards.
 */
package com.obletor.app.main;

import static com.obletor.app.main.TestFx.await;
import static com.obletor.app.main.TestFx.awaitWindowWith;
import static com.obletor.app.main.TestFx.call;
import static com.obletor.app.main.TestFx.expectMessage;
import static com.obletor.app.main.TestFx.press;
import static com.obletor.app.main.TestFx.run;
import static com.obletor.app.main.TestFx.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.util.SystemExit;
import com.obletor.core.util.JavaThreadRunner;
import com.obletor.stubs.server.StandInServerSupport;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's start sequence (ApplicationLauncher with the real modules) on a fresh data folder.
 * Only the final exit is recorded instead of stopping the JavaFX toolkit the other tests share.
 */
class ApplicationLauncherTest {

    @TempDir
    Path dataDir;

    /**
     * Both values are taken when the test instance is created, before startProgram changes
     * user.dir, so they describe the state to restore.
     */
    private final String userDir = System.getProperty("user.dir");
    private final Set<Path> filesBefore = workingDirectoryFiles();
    private final RecordingExit exit = new RecordingExit();
    private Launcher launcher;
    private Stage mainStage;

    @BeforeAll
    static void startToolkit() {
        TestFx.start();
        // These properties stay set for every test in the class and are cleared once at the end.
        System.setProperty("com.audiozirrus.app.localserver", "true");
        System.setProperty("com.audiozirrus.netcomm.client.remote.host", "127.0.0.1");
    }

    @AfterAll
    static void clearServerSettings() {
        System.clearProperty("com.audiozirrus.app.localserver");
        System.clearProperty("com.audiozirrus.netcomm.client.remote.host");
    }

    @BeforeEach
    void startProgram() {
        System.setProperty("user.dir", dataDir.toString());
        System.setProperty("com.audiozirrus.override.user.home", dataDir.toString());
        // The null argument is passed to ApplicationServicesModule unchanged. Only the SystemExit
        // binding is added to its modules.
        launcher = Guice.createInjector(new ApplicationServicesModule(null),
                binder -> binder.bind(SystemExit.class).toInstance(exit)).getInstance(Launcher.class);
        // The Stage is created and started on the JavaFX thread through call and run.
        mainStage = call(() -> new Stage());
        run(() -> launcher.start(mainStage));
    }

    @AfterEach
    void stopProgram() throws IOException {
        run(launcher::stop);
        TestFx.closeWindows();
        // user.dir is restored to the value captured at construction, and the home override is
        // removed.
        System.setProperty("user.dir", userDir);
        System.clearProperty("com.audiozirrus.override.user.home");
        // The start copies the native libraries into the working directory, as it does beside a data folder.
        for (Path copied : workingDirectoryFiles()) {
            // Only regular files absent from the snapshot taken at construction are deleted, so
            // files already present stay.
            if (!filesBefore.contains(copied)) {
                Files.delete(copied);
            }
        }
    }

    private static Set<Path> workingDirectoryFiles() {
        // Lists only the regular files directly in the working directory, not those in subfolders.
        try (Stream<Path> files = Files.list(Path.of("").toAbsolutePath())) {
            return files.filter(Files::isRegularFile).collect(Collectors.toSet());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void firstRunCreatesTheAccountAndOpensTheMainWindowOnline() throws Exception {
        try (StandInServerSupport server = new StandInServerSupport()) {
            press(awaitWindowWith("#configureAccount"), "#createAccount");
            Window create = awaitWindowWith("#verificationCode");
            type(create, "#username", "carol");
            type(create, "#name", "Carol King");
            type(create, "#email", "carol@example.com");
            press(create, "#requestCode");
            expectMessage("Verification code sent to carol@example.com.");
            // A wrong code is tried first; the failure message must appear and no identity file
            // may be written.
            type(create, "#verificationCode", "wrong");
            type(create, "#securePassword", "tapestry");
            type(create, "#confirmPassword", "tapestry");
            press(create, "#createAccount");
            expectMessage("Failed to create account. Email verification failed for carol@example.com");
            assertFalse(Files.exists(dataDir.resolve("userIdentity.json")));

            // The server's last code for the address is used to complete the account.
            type(create, "#verificationCode", server.lastCodeFor("carol@example.com"));
            press(create, "#createAccount");
            expectMessage("Account Created Successfully.");

            await(mainStage::isShowing, "the main window");
            assertTrue(Files.exists(dataDir.resolve("userIdentity.json")));
            // Each named panel must be present in the main window's scene.
            for (String panel : new String[] {"#transportPanel", "#partMixPanel", "#membersPanel",
                    "#connectionsPanel", "#tracksPanel", "#overviewPanel"}) {
                assertNotNull(call(() -> mainStage.getScene().lookup(panel)), panel);
            }
            // The server status node must end up with exactly the online style class and no other
            // class.
            await(() -> mainStage.getScene().lookup("#serverStatus").getStyleClass()
                    .equals(List.of("connection-status-online")), "the server status to show online");
            // A successful first run must not have asked for an exit.
            assertFalse(exit.exited);
        }
    }

    @Test
    void withoutServerTheInstallerShowsTheErrorAndItsExitEndsTheProgram() {
        Window installer = awaitWindowWith("#configureAccount");
        press(installer, "#createAccount");
        Window create = awaitWindowWith("#verificationCode");
        type(create, "#email", "dave@example.com");
        press(create, "#requestCode");
        // Without a server, requesting a code shows an error. The account window is then hidden so
        // only the installer remains.
        expectMessage("Could not reach server.");
        run(create::hide);

        // The installer's exit goes to the RecordingExit. No identity file is written and the main
        // stage never shows.
        press(installer, "#exitApplication");
        await(() -> exit.exited, "the program to exit");
        assertFalse(Files.exists(dataDir.resolve("userIdentity.json")));
        assertFalse(call(mainStage::isShowing));
    }

    static class RecordingExit extends SystemExit {
        /**
         * Volatile, so a write made on any thread is seen by the thread that polls it in await.
         */
        volatile boolean exited;

        @Override
        public void exit() {
            exited = true;
        }
    }

    /**
     * Keeps the SystemExit it was injected with, so the injector it builds for the program reuses
     * that same instance.
     */
    static class Launcher extends ApplicationLauncher {
        private final SystemExit systemExit;

        @Inject
        Launcher(JavaThreadRunner javaThreadRunner, JavaFxRunner javaFxRunner, SystemExit systemExit,
                 ApplicationServices applicationServices) {
            super(javaThreadRunner, javaFxRunner, systemExit, applicationServices);
            this.systemExit = systemExit;
        }

        @Override
        Injector createAppInjector(LinkedHashSet<Module> modules) {
            // Modules.override lets this binding replace any SystemExit binding among the
            // program's modules.
            return Guice.createInjector(Modules.override(modules)
                    .with(binder -> binder.bind(SystemExit.class).toInstance(systemExit)));
        }
    }
}
