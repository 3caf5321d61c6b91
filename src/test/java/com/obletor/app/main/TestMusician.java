package com.obletor.app.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.account.AccountService;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.session.ServerSession;
import com.obletor.core.dto.account.VerificationTokenDto;
import com.obletor.stubs.server.StandInServerSupport;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One musician's program with its own data folder and account on the stand-in server, logged in
 * over HTTP as the program does at start. Several can run in one test: the services that keep
 * files are created while this program's data folder is the current one.
 */
public final class TestMusician implements AutoCloseable {

    private static final String PASSWORD = "secret-password";

    private final TestProgram program;
    private final UserProfile profile;

    public TestMusician(Path dataDir, StandInServerSupport server, String username) {
        System.setProperty("com.audiozirrus.app.localserver", "true");
        System.setProperty("com.audiozirrus.netcomm.client.remote.host", "127.0.0.1");
        program = new TestProgram(dataDir);
        // the services a musician's exchanges use, created now so they keep this data folder
        program.get(MusicianService.class);
        program.get(ServerSession.class);

        profile = new UserProfile();
        profile.setUsername(username);
        profile.setName(username.substring(0, 1).toUpperCase() + username.substring(1));
        profile.setEmail(username + "@mail.test");
        program.get(ProfileStore.class).saveUserProfile(profile);

        AccountService accountService = program.get(AccountService.class);
        AtomicReference<String> requestId = new AtomicReference<>();
        accountService.requestVerificationCode(profile.getEmail(), r -> requestId.set(r.getValue()), e -> { });
        VerificationTokenDto token = VerificationTokenDto.builder()
                .requestId(requestId.get())
                .tokenId(profile.getEmail())
                .tokenValue(server.lastCodeFor(profile.getEmail()))
                .build();
        AtomicReference<Boolean> created = new AtomicReference<>(false);
        accountService.createAccount(profile, token, PASSWORD, r -> created.set(r.getSuccess()), e -> { });
        assertTrue(created.get(), "account created");
        accountService.loginToAccount(PASSWORD, r -> { }, e -> { });
        assertTrue(program.get(ServerSession.class).hasSession(), "logged in");
    }

    public <T> T get(Class<T> type) {
        return program.get(type);
    }

    public String getUserId() {
        return profile.getUserId();
    }

    public String getUsername() {
        return profile.getUsername();
    }

    /** Closes the musicians in the opposite order of their start, so the data folder setting is restored. */
    @Override
    public void close() {
        program.close();
        System.clearProperty("com.audiozirrus.app.localserver");
        System.clearProperty("com.audiozirrus.netcomm.client.remote.host");
    }
}
