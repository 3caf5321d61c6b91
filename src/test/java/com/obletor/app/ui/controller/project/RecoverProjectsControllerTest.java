package com.obletor.app.ui.controller.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.account.AccountService;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.session.ServerSession;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.core.dto.account.VerificationTokenDto;
import com.obletor.stubs.server.StandInServerSupport;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Parent;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecoverProjectsControllerTest {

    @TempDir
    Path dataDir;

    private StandInServerSupport server;
    private TestProgram program;

    @BeforeAll
    static void startToolkit() {
        TestFx.start();
    }

    @BeforeEach
    void logInToTheStandInServer() throws Exception {
        System.setProperty("com.audiozirrus.app.localserver", "true");
        System.setProperty("com.audiozirrus.netcomm.client.remote.host", "127.0.0.1");
        server = new StandInServerSupport();
        program = new TestProgram(dataDir);
        UserProfile profile = new UserProfile();
        profile.setUsername("rita");
        profile.setName("Rita");
        profile.setEmail("rita@mail.test");
        program.get(ProfileStore.class).saveUserProfile(profile);
        program.get(PreferencesStore.class).load();
        program.get(ProjectStore.class).initialize();
        TestFx.givePrimaryStage(program);

        AccountService accounts = program.get(AccountService.class);
        CompletableFuture<String> requestId = new CompletableFuture<>();
        accounts.requestVerificationCode(profile.getEmail(), r -> requestId.complete(r.getValue()),
                e -> requestId.completeExceptionally(new AssertionError(e)));
        VerificationTokenDto token = VerificationTokenDto.builder().requestId(requestId.get(10, TimeUnit.SECONDS))
                .tokenId(profile.getEmail()).tokenValue(server.lastCodeFor(profile.getEmail())).build();
        CompletableFuture<Boolean> created = new CompletableFuture<>();
        accounts.createAccount(profile, token, "secret", r -> created.complete(r.getSuccess()), e -> created.completeExceptionally(new AssertionError(e)));
        assertTrue(created.get(10, TimeUnit.SECONDS));
        CompletableFuture<Boolean> loggedIn = new CompletableFuture<>();
        accounts.loginToAccount("secret", r -> loggedIn.complete(r.getSuccess()), e -> loggedIn.completeExceptionally(new AssertionError(e)));
        assertTrue(loggedIn.get(10, TimeUnit.SECONDS));
    }

    @AfterEach
    void stop() throws Exception {
        TestFx.closeWindows();
        program.get(ServerSession.class).clearSession();
        program.get(ProjectStore.class).shutdown();
        program.close();
        server.close();
        System.clearProperty("com.audiozirrus.app.localserver");
        System.clearProperty("com.audiozirrus.netcomm.client.remote.host");
    }

    @Test
    void serverWithoutCloudCopiesLeavesNothingToRecover() throws Exception {
        Parent dialog = TestFx.call(() -> {
            var view = program.get(SystemViewLoader.class)
                    .<Parent, RecoverProjectsController>loadFxmlModal("/fxml/projects/RecoverProjects.fxml");
            view.show();
            TestFx.button(view.getRoot(), "Recover").fire();
            return view.getRoot();
        });

        List<String> messages = List.of();
        for (int wait = 0; wait < 100 && !String.join("\n", messages).contains("completed"); wait++) {
            Thread.sleep(50);
            messages = TestFx.call(() -> {
                dialog.applyCss();
                return dialog.lookupAll(".message-text").stream().map(t -> ((Text) t).getText()).toList();
            });
        }
        assertEquals("Found 0 project(s) on server that were not present on your device.", messages.get(1));
        assertEquals("0/0 projects restored. Recover process completed.", messages.get(messages.size() - 1));
        assertFalse(TestFx.button(dialog, "Close").isDisabled());
    }
}
