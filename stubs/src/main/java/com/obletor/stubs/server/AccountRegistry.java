/*
 * Stand-in for the maker's back-end server: the user accounts, the e-mailed verification and access
 * codes, and the login sessions, all kept in memory. No mail is sent; each code is printed on the console.
 */
package com.obletor.stubs.server;

import com.obletor.app.account.AccountService;
import com.obletor.core.dto.account.AccessTokenDto;
import com.obletor.core.dto.account.CreateUserAccountDto;
import com.obletor.core.dto.account.PasswordChangeDto;
import com.obletor.core.dto.account.PasswordResetDto;
import com.obletor.core.dto.account.UserCredentialsDto;
import com.obletor.core.dto.account.UserProfileDto;
import com.obletor.core.dto.account.UserPublicProfileDto;
import com.obletor.core.dto.account.UsernameDto;
import com.obletor.core.dto.account.VerificationTokenDto;
import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.msg.dto.account.AccessTokenResultDto;
import com.obletor.core.netcomm.msg.dto.account.AccountLoginRequestDto;
import com.obletor.core.netcomm.msg.dto.account.AccountLoginResultDto;
import com.obletor.core.netcomm.msg.dto.account.AccountLoginSummaryDto;
import com.obletor.core.netcomm.msg.dto.account.ChangePasswordResultDto;
import com.obletor.core.netcomm.msg.dto.account.ResetPasswordResultDto;
import com.obletor.core.netcomm.msg.dto.account.UserProfileResultDto;
import com.obletor.core.netcomm.msg.dto.account.UserProfileResultReason;
import com.obletor.core.netcomm.msg.dto.account.UsernameIdResultDto;
import com.obletor.core.netcomm.msg.dto.account.ValidateSessionResultDto;
import com.obletor.core.netcomm.msg.dto.account.VerificationTokenResultDto;
import com.obletor.core.util.UniqueIdGenerator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class AccountRegistry {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final CryptoService cryptoService;
    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, String> userIdsByUsername = new HashMap<>();
    private final Map<String, Code> verificationCodes = new HashMap<>();
    private final Map<String, Code> accessCodes = new HashMap<>();
    private final Map<String, SessionDto> sessionsByUserId = new HashMap<>();
    private final Map<String, SessionDto> sessionsById = new HashMap<>();

    AccountRegistry(CryptoService cryptoService) {
        this.cryptoService = cryptoService;
    }

    synchronized VerificationTokenResultDto requestVerificationCode(String email) {
        if (email == null || !AccountService.VALID_EMAIL_PATTERN.matcher(email).matches()) {
            return VerificationTokenResultDto.builder().success(false).build();
        }
        String requestId = UniqueIdGenerator.generateId();
        Code code = new Code(email.toLowerCase(Locale.ROOT), newCodeValue());
        verificationCodes.put(requestId, code);
        System.out.printf("No e-mail is sent: the verification code for %s is %s%n", email, code.value());
        return VerificationTokenResultDto.builder().success(true).value(requestId).build();
    }

    synchronized UserProfileResultDto createAccount(CreateUserAccountDto request) {
        UserCredentialsDto credentials = request.getUserCredentials();
        UserProfileDto profile = request.getProfile();
        VerificationTokenDto token = request.getVerificationToken();
        if (credentials == null || profile == null || credentials.getPassword() == null) {
            return profileFailure(UserProfileResultReason.INVALID_ACCOUNT);
        }
        Code code = token == null ? null : verificationCodes.get(token.getRequestId());
        if (code == null || profile.getEmail() == null
                || !code.subject().equals(profile.getEmail().toLowerCase(Locale.ROOT))
                || !profile.getEmail().equalsIgnoreCase(token.getTokenId())
                || !code.value().equals(token.getTokenValue())) {
            return profileFailure(UserProfileResultReason.INVALID_EMAIL_VERIFICATION);
        }
        String username = profile.getUsername();
        if (username == null || !AccountService.VALID_USERNAME_PATTERN.matcher(username).matches()) {
            return profileFailure(UserProfileResultReason.INVALID_ACCOUNT);
        }
        if (userIdsByUsername.containsKey(username.toLowerCase(Locale.ROOT))) {
            return profileFailure(UserProfileResultReason.USERNAME_TAKEN);
        }
        String userId = credentials.getUserId();
        if (!isUuid(userId) || !userId.equals(profile.getUserId()) || accountsById.containsKey(userId)) {
            return profileFailure(UserProfileResultReason.INVALID_ACCOUNT);
        }
        verificationCodes.remove(token.getRequestId());
        Account account = new Account(userId, username, profile.getName(), profile.getEmail(),
                credentials.getPassword());
        accountsById.put(userId, account);
        userIdsByUsername.put(username.toLowerCase(Locale.ROOT), userId);
        log.info("Created account username={} userId={}", username, userId);
        return profileSuccess(account);
    }

    synchronized AccountLoginResultDto login(AccountLoginRequestDto request, String remoteAddress) {
        UserCredentialsDto credentials = request.getCredentials();
        Account account = credentials == null ? null : accountsById.get(credentials.getUserId());
        if (account == null || !passwordMatches(account, credentials.getPassword())) {
            return AccountLoginResultDto.builder().success(false).build();
        }
        String sessionId = UniqueIdGenerator.generateId();
        String secretKey = cryptoService.generateSecretKeyForSession(sessionId);
        SessionDto session = SessionDto.builder()
                .sessionId(sessionId)
                .userId(account.userId)
                .remoteAddress(remoteAddress)
                .timestamp(System.currentTimeMillis())
                .build();
        SessionDto previous = sessionsByUserId.put(account.userId, session);
        if (previous != null) {
            sessionsById.remove(previous.getSessionId());
        }
        sessionsById.put(sessionId, session);
        log.info("Login username={} sessionId={}", account.username, sessionId);
        AccountLoginSummaryDto summary = AccountLoginSummaryDto.builder()
                .requestId(request.getRequestId())
                .session(session)
                .secretKey(secretKey)
                .build();
        return AccountLoginResultDto.builder().success(true).value(summary).build();
    }

    synchronized ValidateSessionResultDto validateSession(SessionDto session) {
        SessionDto current = sessionFor(session.getSessionId(), session.getUserId());
        return ValidateSessionResultDto.builder().success(current != null).value(current).build();
    }

    /**
     * The user's live session if it has the given ids, otherwise null.
     */
    synchronized SessionDto sessionFor(String sessionId, String userId) {
        SessionDto session = sessionsById.get(sessionId);
        return session != null && session.getUserId().equals(userId) ? session : null;
    }

    synchronized SessionDto currentSession(String userId) {
        return sessionsByUserId.get(userId);
    }

    synchronized UserProfileResultDto profile(String requesterId, String userId) {
        if (!requesterId.equals(userId)) {
            return profileFailure(UserProfileResultReason.INVALID_ACCOUNT);
        }
        return profileSuccess(accountsById.get(userId));
    }

    synchronized UserProfileResultDto updateProfile(String requesterId, UserProfileDto update) {
        if (!requesterId.equals(update.getUserId())) {
            return profileFailure(UserProfileResultReason.INVALID_ACCOUNT);
        }
        if (update.getEmail() != null && !AccountService.VALID_EMAIL_PATTERN.matcher(update.getEmail()).matches()) {
            return profileFailure(UserProfileResultReason.UNKNOWN_FAILURE);
        }
        Account account = accountsById.get(requesterId);
        if (update.getName() != null) {
            account.name = update.getName();
        }
        if (update.getEmail() != null) {
            account.email = update.getEmail();
        }
        return profileSuccess(account);
    }

    synchronized ChangePasswordResultDto changePassword(SessionDto session, PasswordChangeDto change) {
        Account account = accountsById.get(session.getUserId());
        if (!account.userId.equals(change.getUserId()) || change.getNewPassword() == null
                || !passwordMatches(account, change.getCurrentPassword())) {
            return ChangePasswordResultDto.builder().success(false).build();
        }
        account.password = change.getNewPassword();
        return ChangePasswordResultDto.builder().success(true).value(session).build();
    }

    synchronized AccessTokenResultDto requestAccessCode(UsernameDto usernameDto) {
        Account account = accountByUsername(usernameDto.getUsername());
        if (account == null) {
            return AccessTokenResultDto.builder().success(false).build();
        }
        String requestId = UniqueIdGenerator.generateId();
        Code code = new Code(account.userId, newCodeValue());
        accessCodes.put(requestId, code);
        System.out.printf("No e-mail is sent: the access code for username %s is %s%n", account.username, code.value());
        return AccessTokenResultDto.builder().success(true).value(requestId).build();
    }

    synchronized UsernameIdResultDto usernameId(AccessTokenDto token) {
        Account account = accountForAccessCode(token);
        if (account == null) {
            return UsernameIdResultDto.builder().success(false).build();
        }
        UsernameDto username = UsernameDto.builder().userId(account.userId).username(account.username).build();
        return UsernameIdResultDto.builder().success(true).value(username).build();
    }

    synchronized UserProfileResultDto recoverProfile(PasswordResetDto reset) {
        Account account = resetPassword(reset);
        if (account == null) {
            return profileFailure(UserProfileResultReason.INVALID_ACCOUNT);
        }
        return profileSuccess(account);
    }

    /**
     * Sets the new password. The caller's session stays valid and is returned when the request
     * comes from that session; otherwise there is no session to return and the user logs in again.
     */
    synchronized ResetPasswordResultDto resetPassword(PasswordResetDto reset, SessionDto callerSession) {
        Account account = resetPassword(reset);
        if (account == null) {
            return ResetPasswordResultDto.builder().success(false).build();
        }
        SessionDto session = callerSession != null && callerSession.getUserId().equals(account.userId)
                ? callerSession : null;
        return ResetPasswordResultDto.builder().success(true).value(session).build();
    }

    synchronized boolean exists(String userId) {
        return userId != null && accountsById.containsKey(userId);
    }

    synchronized String userIdByUsername(String username) {
        Account account = accountByUsername(username);
        return account == null ? null : account.userId;
    }

    synchronized String username(String userId) {
        Account account = accountsById.get(userId);
        return account == null ? null : account.username;
    }

    synchronized UserPublicProfileDto publicProfile(String userId) {
        Account account = accountsById.get(userId);
        return UserPublicProfileDto.builder()
                .userId(account.userId)
                .username(account.username)
                .name(account.name)
                .build();
    }

    private Account resetPassword(PasswordResetDto reset) {
        Account account = accountForAccessCode(reset.getAccessToken());
        if (account == null || !account.userId.equals(reset.getUserId()) || reset.getNewPassword() == null) {
            return null;
        }
        accessCodes.remove(reset.getAccessToken().getRequestId());
        account.password = reset.getNewPassword();
        log.info("Password set by access code for username={}", account.username);
        return account;
    }

    private Account accountForAccessCode(AccessTokenDto token) {
        Code code = token == null ? null : accessCodes.get(token.getRequestId());
        Account account = token == null ? null : accountByUsername(token.getUsername());
        if (code == null || account == null || !code.subject().equals(account.userId)
                || !code.value().equals(token.getTokenValue())) {
            return null;
        }
        return account;
    }

    private Account accountByUsername(String username) {
        String userId = username == null ? null : userIdsByUsername.get(username.toLowerCase(Locale.ROOT));
        return userId == null ? null : accountsById.get(userId);
    }

    private static boolean passwordMatches(Account account, String password) {
        return password != null && MessageDigest.isEqual(account.password.getBytes(StandardCharsets.UTF_8),
                password.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isUuid(String value) {
        try {
            return value != null && UUID.fromString(value).toString().equalsIgnoreCase(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String newCodeValue() {
        return String.format("%08d", RANDOM.nextInt(100_000_000));
    }

    private static UserProfileResultDto profileSuccess(Account account) {
        UserProfileDto profile = UserProfileDto.builder()
                .userId(account.userId)
                .username(account.username)
                .name(account.name)
                .email(account.email)
                .build();
        return UserProfileResultDto.builder().success(true).value(profile).build();
    }

    private static UserProfileResultDto profileFailure(UserProfileResultReason reason) {
        return UserProfileResultDto.builder().success(false).failureReason(reason).build();
    }

    /**
     * A code sent to the user: the subject is the e-mail address it verifies or the id of the user it identifies.
     */
    private record Code(String subject, String value) {
    }

    private static class Account {
        private final String userId;
        private final String username;
        private String name;
        private String email;
        private String password;

        Account(String userId, String username, String name, String email, String password) {
            this.userId = userId;
            this.username = username;
            this.name = name;
            this.email = email;
            this.password = password;
        }
    }
}
