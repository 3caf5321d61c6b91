/*
 * Drives the account screens of real programs on the JavaFX thread against a local server. They
 * cover creating, recovering and logging in to accounts, changing and resetting passwords, profile
 * settings and background session renewal. The server and system properties are set up once for
 * the class. Each test builds a TestProgram on a temporary folder, opens the FXML screens with
 * open, and types and presses by node id. It checks the message shown, then what was stored on
 * disk or held by the session. The static helpers run the create-account flow and log in with the
 * stored secure password.
 */
package com.obletor.app.ui.controller.account;

import static com.obletor.app.main.TestFx.await;
import static com.obletor.app.main.TestFx.call;
import static com.obletor.app.main.TestFx.expectMessage;
import static com.obletor.app.main.TestFx.press;
import static com.obletor.app.main.TestFx.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.account.AccountLoginService;
import com.obletor.app.account.AccountService;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.account.UserIdentityStore;
import com.obletor.app.main.ShutdownService;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.session.ServerSession;
import com.obletor.app.ui.services.WindowsService;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.loader.StageViewResource;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.core.util.SecureUtil;
import com.obletor.stubs.server.StandInServerSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The account jobs from the program's own screens, against the stand-in server.
 */
class AccountJobsTest {

    private static final String USER_DIR = System.getProperty("user.dir");
    private static StandInServerSupport server;

    @TempDir
    Path dataDir;

    private TestProgram program;

    @BeforeAll
    static void startServer() throws Exception {
        TestFx.start();
        // These properties are set before the server starts and are cleared after it closes, so
        // they cover every test in the class.
        System.setProperty("com.audiozirrus.app.localserver", "true");
        System.setProperty("com.audiozirrus.netcomm.client.remote.host", "127.0.0.1");
        server = new StandInServerSupport();
    }

    @AfterAll
    static void stopServer() {
        server.close();
        System.clearProperty("com.audiozirrus.app.localserver");
        System.clearProperty("com.audiozirrus.netcomm.client.remote.host");
    }

    @AfterEach
    void closeWindows() {
        // Windows are closed first, then the test's program, and user.dir is restored last.
        TestFx.closeWindows();
        if (program != null) {
            program.close();
        }
        // Tests that stand up a second install leave its folder as the current one.
        System.setProperty("user.dir", USER_DIR);
    }

    @Test
    void createdAccountIsStoredLogsInAndItsSessionIsValidated() {
        program = new TestProgram(dataDir);
        createAccount(program, "erin", "opensesame");
        UserProfile profile = program.get(ProfileStore.class).loadUserProfile();
        assertEquals("erin@example.com", profile.getEmail());
        // The credentials file holds the secured form of the password, made from the plain
        // password and the user id. That stored form is what logIn sends.
        assertEquals(SecureUtil.secure("opensesame", profile.getUserId()), storedPassword(program));

        assertTrue(logIn(program, storedPassword(program)));
        ServerSession session = program.get(ServerSession.class);
        assertTrue(session.hasSession());

        // A login from another install of the same account ends this session on the server.
        assertTrue(logIn(new TestProgram(dataDir), storedPassword(program)));
        // Validating after the other login must make the session drop, which the await then waits
        // for.
        program.get(AccountService.class).validateSession();
        await(() -> !session.hasSession(), "the ended session to be dropped");
    }

    @Test
    void createAccountRefusesWrongCodeMismatchedPasswordsAndTakenUsername() {
        // Frank is created first in a separate folder, so the later attempt with the same username
        // must be refused by the server.
        createAccount(new TestProgram(dataDir.resolve("other")), "frank", "pw");
        program = new TestProgram(dataDir);

        Window create = open(program, "/fxml/account/CreateUserAccount.fxml");
        type(create, "#username", "frank");
        type(create, "#name", "Another Frank");
        type(create, "#email", "frank2@example.com");
        press(create, "#requestCode");
        // The same window is reused for each attempt in turn. Only the fields named before each
        // press are retyped.
        expectMessage("Verification code sent to frank2@example.com.");
        type(create, "#verificationCode", "wrong");
        type(create, "#securePassword", "pw");
        type(create, "#confirmPassword", "pw");
        press(create, "#createAccount");
        // A wrong code is rejected by the server, and the message names the email the code was
        // sent to.
        expectMessage("Failed to create account. Email verification failed for frank2@example.com");

        type(create, "#verificationCode", server.lastCodeFor("frank2@example.com"));
        type(create, "#confirmPassword", "other");
        press(create, "#createAccount");
        // The mismatched confirmation is caught with a correct code in place, so only the password
        // check can fail here.
        expectMessage("Confirmed password does not match.");

        type(create, "#confirmPassword", "pw");
        press(create, "#createAccount");
        // With everything else right, only the taken username is left to fail.
        expectMessage("Failed to create account. Username already taken: frank");
        // None of the failed attempts may write identity or profile files.
        assertFalse(Files.exists(dataDir.resolve("userIdentity.json")));
        assertFalse(Files.exists(dataDir.resolve("userProfile.json")));
    }

    @Test
    void existingAccountIsConfiguredOnANewInstall() {
        createAccount(new TestProgram(dataDir.resolve("first")), "gina", "old");
        program = new TestProgram(dataDir);

        Window recover = open(program, "/fxml/account/RecoverUserAccount.fxml");
        type(recover, "#username", "gina");
        press(recover, "#requestCode");
        expectMessage("Request sent.  Check your email for the Access Code.");
        // The recovery code is looked up by username, while the create-account code is looked up
        // by email.
        type(recover, "#accessCode", server.lastCodeFor("gina"));
        type(recover, "#securePassword", "new");
        type(recover, "#confirmPassword", "new");
        press(recover, "#recoverAccount");
        expectMessage("The account for username 'gina' has been successfully configured.");

        // Recovery rebuilds the local profile from the server, including the email from the first
        // install.
        UserProfile profile = program.get(ProfileStore.class).loadUserProfile();
        assertEquals("gina", profile.getUsername());
        assertEquals("gina@example.com", profile.getEmail());
        assertTrue(logIn(program, storedPassword(program)));
    }

    @Test
    void logInFromTheMenuWithWrongAndRightPassword() {
        program = new TestProgram(dataDir);
        createAccount(program, "hank", "right");

        Window login = open(program, "/fxml/account/AccountLogin.fxml");
        type(login, "#password", "wrong");
        press(login, "#login");
        expectMessage("Credentials did not match for your account.");
        assertFalse(program.get(ServerSession.class).hasSession());

        // The login screen is opened again for the second try.
        login = open(program, "/fxml/account/AccountLogin.fxml");
        type(login, "#password", "right");
        press(login, "#login");
        expectMessage("Login Succeeded");
        assertTrue(program.get(ServerSession.class).hasSession());
    }

    @Test
    void changePasswordRefusesAWrongCurrentPasswordAndThenReplacesIt() {
        program = new TestProgram(dataDir);
        createAccount(program, "iris", "first");
        String first = storedPassword(program);
        assertTrue(logIn(program, first));

        Window change = open(program, "/fxml/account/ChangePassword.fxml");
        type(change, "#currentPassword", "wrong");
        type(change, "#newPassword", "second");
        type(change, "#confirmPassword", "second");
        press(change, "#change");
        expectMessage("Password Change Failed.");

        change = open(program, "/fxml/account/ChangePassword.fxml");
        type(change, "#currentPassword", "first");
        type(change, "#newPassword", "second");
        // The confirmation here differs from the new password, so this attempt fails on the match
        // check even with the right current password.
        type(change, "#confirmPassword", "secnod");
        press(change, "#change");
        expectMessage("New Password and Confirmation Do Not Match.");

        type(change, "#confirmPassword", "second");
        press(change, "#change");
        expectMessage("Password Changed Successfully.");
        // The secure password read before the change must now fail. The value re-read from the
        // identity file must succeed, so a successful change also rewrites that file.
        assertFalse(logIn(program, first));
        assertTrue(logIn(program, storedPassword(program)));
    }

    @Test
    void resetPasswordKeepsTheNewPasswordForTheNextLogin() {
        program = new TestProgram(dataDir);
        createAccount(program, "jack", "forgotten");
        String forgotten = storedPassword(program);

        Window reset = open(program, "/fxml/account/ResetPassword.fxml");
        // Reset needs no login. The code is sent for the account on this install and is looked up
        // by username.
        press(reset, "#requestCode");
        expectMessage("Password reset request sent.  Check your email for reset code.");
        type(reset, "#resetCode", server.lastCodeFor("jack"));
        type(reset, "#newPassword", "remembered");
        type(reset, "#confirmPassword", "remembered");
        press(reset, "#submit");
        expectMessage("Password Changed Successfully.");

        assertFalse(logIn(program, forgotten));
        assertTrue(logIn(program, storedPassword(program)));
    }

    @Test
    void profileSettingsAreSavedOnTheServerAndInTheProfileFile() {
        program = new TestProgram(dataDir);
        createAccount(program, "kate", "pw");
        assertTrue(logIn(program, storedPassword(program)));

        Window settings = open(program, "/fxml/account/ProfileSettings.fxml");
        type(settings, "#profileName", "Kate Bush");
        type(settings, "#email", "kate@example.org");
        press(settings, "#save");
        expectMessage("Profile Updated Successfully.");

        UserProfile stored = program.get(ProfileStore.class).loadUserProfile();
        assertEquals("Kate Bush", stored.getName());
        assertEquals("kate@example.org", stored.getEmail());
        UserProfile fromServer = new UserProfile(stored.getUserId());
        // The empty callbacks ignore the outcome. The assertions right after this call rely on
        // getUserProfile filling fromServer before it returns.
        program.get(AccountService.class).getUserProfile(fromServer, r -> { }, e -> { });
        assertEquals("Kate Bush", fromServer.getName());
        assertEquals("kate@example.org", fromServer.getEmail());
    }

    @Test
    void backgroundLoginRenewsAnEndedSessionAndTheStatusLightFollows() {
        program = new TestProgram(dataDir);
        createAccount(program, "liam", "pw");
        // The menu is placed in a Scene and CSS is applied on the JavaFX thread, so lookup finds
        // the status node and its style classes are set.
        Node status = call(() -> {
            Parent menu = (Parent) program.get(SystemViewLoader.class).loadView("/fxml/main/Menu.fxml");
            new Scene(menu).getRoot().applyCss();
            return menu.lookup("#serverStatus");
        });
        ServerSession session = program.get(ServerSession.class);
        program.get(AccountLoginService.class).initialize();
        try {
            // Starting the login service must bring a session on its own, and the status light
            // must show the online class alone.
            await(session::hasSession, "the background login");
            assertEquals(List.of("connection-status-online"), status.getStyleClass());

            // A login from another install of the same account ends this session on the server.
            assertTrue(logIn(new TestProgram(dataDir), storedPassword(program)));
            // After another install logs in, the ended session must be noticed, the light must
            // turn offline, and a new background login must bring it back online.
            await(() -> !session.hasSession(), "the ended session to be noticed");
            assertEquals(List.of("connection-status-offline"), status.getStyleClass());
            await(session::hasSession, "the background login to renew the session");
            assertEquals(List.of("connection-status-online"), status.getStyleClass());
        } finally {
            // shutdownAll runs even if an await fails, so the background login does not keep
            // running after the test.
            program.get(ShutdownService.class).shutdownAll();
        }
    }

    /** Creates the account from the Create Account screen with the code the server printed. */
    static void createAccount(TestProgram program, String username, String password) {
        // Fills in every field, using the code the server issued for the email, and fails unless
        // the success message appears.
        Window create = open(program, "/fxml/account/CreateUserAccount.fxml");
        type(create, "#username", username);
        type(create, "#name", username + " Doe");
        type(create, "#email", username + "@example.com");
        press(create, "#requestCode");
        expectMessage("Verification code sent to " + username + "@example.com.");
        type(create, "#verificationCode", server.lastCodeFor(username + "@example.com"));
        type(create, "#securePassword", password);
        type(create, "#confirmPassword", password);
        press(create, "#createAccount");
        expectMessage("Account Created Successfully.");
    }

    static Window open(TestProgram program, String fxml) {
        // A plain shown stage is made the primary stage before the view is loaded and made modal.
        // The returned window is the one that type and press search for node ids.
        return call(() -> {
            Stage main = new Stage();
            main.setScene(new Scene(new Pane()));
            main.show();
            program.get(WindowsService.class).setPrimaryStage(main);
            StageViewResource<Parent, StageController> view = program.get(SystemViewLoader.class).loadFxmlStageView(fxml);
            view.initModalStage();
            view.show();
            return view.getRoot().getScene().getWindow();
        });
    }

    static boolean logIn(TestProgram program, String securePassword) {
        // The flag starts false and only the success callback changes it, so a failed login or a
        // callback that has not run yet reads as false. The result is read right after the call,
        // so loginToAccount must report before it returns.
        AtomicReference<Boolean> success = new AtomicReference<>(false);
        program.get(AccountService.class).loginToAccount(securePassword, r -> success.set(r.getSuccess()), e -> { });
        return success.get();
    }

    static String storedPassword(TestProgram program) {
        // Reads the secure password from the stored user credentials, and throws if none are
        // stored.
        return program.get(UserIdentityStore.class).loadUserCredentials().orElseThrow().getPassword();
    }
}
