/*
 * Keeps the client logged in to the server by scheduling maintainSession on its own named runner,
 * with SESSION_MAINTENANCE_PERIOD as the scheduling value. On each run, an existing session is
 * either validated or, once it is an hour old, replaced by a fresh login. Without a session, the
 * stored credentials are used to log in again. Login failures clear the session, so the next run
 * retries the login. The runner's two shutdown methods are registered with ShutdownService, and
 * maintenance starts only after initialize is called.
 */
package com.obletor.app.account;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.main.ShutdownService;
import com.obletor.app.session.ServerSession;
import com.obletor.app.ui.view.alert.RepeatableAlert;
import com.obletor.core.dto.account.UserCredentialsDto;
import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.netcomm.msg.dto.account.AccountLoginResultDto;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;
import com.obletor.core.util.SystemTime;

import java.util.Optional;

import javafx.scene.control.Alert;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class AccountLoginService {
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; a session at least this old is replaced by a new
     * login rather than validated.
     */
    private static final long SESSION_RESTART_PERIOD = 60 * 60 * 1000L;
    /**
     * 20 * 1000 = 20,000 ms, passed to runScheduledTask together with maintainSession.
     */
    private static final long SESSION_MAINTENANCE_PERIOD = 20 * 1000L;
    /**
     * The same name labels the runner and its shutdown callback registration.
     */
    private static final String POLL_SESSION_RUNNER = "Obletor Poll Session Runner";

    private final UserIdentityStore identityStore;
    private final AccountService accountService;
    private final ServerSession serverSession;
    private final RepeatableAlert repeatableAlert;
    private final ScheduleRunner pollSessionRunner;
    private final SystemTime systemTime;

    @Inject
    public AccountLoginService(UserIdentityStore identityStore,
                               AccountService accountService,
                               ServerSession serverSession,
                               RepeatableAlert repeatableAlert,
                               ScheduleRunnerInjectory scheduleRunnerInjectory,
                               SystemTime systemTime,
                               ShutdownService shutdownService) {
        this.identityStore = identityStore;
        this.accountService = accountService;
        this.serverSession = serverSession;
        this.repeatableAlert = repeatableAlert;
        this.systemTime = systemTime;
        this.pollSessionRunner = scheduleRunnerInjectory.createScheduleRunner(POLL_SESSION_RUNNER);
        // Hands over both the graceful and the immediate shutdown of the runner, so the scheduled
        // maintenance stops with the application.
        shutdownService.registerShutdownCallback(POLL_SESSION_RUNNER, pollSessionRunner::shutdown, pollSessionRunner::shutdownNow);
    }

    /**
     * The constructor only creates the runner; nothing is scheduled until this is called.
     */
    public void initialize() {
        pollSessionRunner.runScheduledTask(this::maintainSession, SESSION_MAINTENANCE_PERIOD);
    }

    private void maintainSession() {
        if (serverSession.hasSession()) {
            SessionDto session = serverSession.getSession();
            // Example: session timestamp 1,000,000 and current time 4,600,000 give an age of
            // 3,600,000, which is not below SESSION_RESTART_PERIOD, so startNewSession runs.
            long sessionAge = systemTime.currentTimeMillis() - session.getTimestamp();
            try {
                if (sessionAge >= SESSION_RESTART_PERIOD) {
                    startNewSession();
                } else {
                    accountService.validateSession();
                }
            } catch (Throwable t) {
                log.warn("Error occurred while maintaining session.", t);
            }
        } else {
            Optional<UserCredentialsDto> userCredentials = identityStore.loadUserCredentials();
            // orElseThrow is outside the try, so with no stored credentials a
            // NoSuchElementException leaves maintainSession unlogged here.
            UserCredentialsDto credentialsDto = userCredentials.orElseThrow();
            try {
                accountService.loginToAccount(credentialsDto.getPassword(), this::handleLoginResponse,
                        this::handleLoginError);
            } catch (Exception e) {
                log.warn("Error occurred while logging into server", e);
                // Synchronous failures, such as a missing stored profile, go to the same handler
                // as transport errors and clear the session.
                handleLoginError(e.getMessage());
            }
        }
    }

    /**
     * Logs in again with the stored password; on success AccountService.processResult overwrites
     * the old session with the new one.
     */
    private void startNewSession() {
        Optional<UserCredentialsDto> userCredentials = identityStore.loadUserCredentials();
        UserCredentialsDto credentialsDto = userCredentials.orElseThrow();
        try {
            accountService.loginToAccount(credentialsDto.getPassword(), this::handleLoginResponse,
                    this::handleLoginError);
        } catch (Exception e) {
            log.warn("Error occurred while logging into server", e);
            handleLoginError(e.getMessage());
        }
    }

    /**
     * Only failure needs handling here, because a successful result has already been stored by
     * AccountService before this callback runs.
     */
    private void handleLoginResponse(AccountLoginResultDto response) {
        if (!response.getSuccess()) {
            repeatableAlert.showPopUpInMain("Login Failed", "Credentials did not match for your account.",
                    Alert.AlertType.ERROR);
        }
    }

    /**
     * Clearing the session makes the next maintenance run take the login branch again.
     */
    private void handleLoginError(String error) {
        serverSession.clearSession();
        log.warn("Failed to reach server to login due to: {}", error);
    }
}
