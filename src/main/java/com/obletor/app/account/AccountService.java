/*
 * Builds typed requests for account operations and sends them through ClientComm. The operations
 * cover account creation, login, password change and reset, profile fetch and update, access and
 * verification codes, username-id lookup and session validation. Each public operation takes a
 * success and an error consumer. Every transport error is reported as the string "Timeout",
 * whatever its cause. Some responses update local state before or instead of the caller's
 * callback: login stores the session and its secret key, profile fetch and update write the
 * ProfileStore, and password reset stores the returned session. validateSession sends
 * asynchronously and ends the session it captured when validation fails.
 */
package com.obletor.app.account;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.request.AccessTokenRequest;
import com.obletor.app.netcomm.client.request.AccountLoginRequest;
import com.obletor.app.netcomm.client.request.ChangePasswordRequest;
import com.obletor.app.netcomm.client.request.CreateAccountRequest;
import com.obletor.app.netcomm.client.request.RecoverUserProfileRequest;
import com.obletor.app.netcomm.client.request.ResetPasswordRequest;
import com.obletor.app.netcomm.client.request.UpdateUserProfileRequest;
import com.obletor.app.netcomm.client.request.UserProfileRequest;
import com.obletor.app.netcomm.client.request.UsernameIdRequest;
import com.obletor.app.netcomm.client.request.ValidateSessionRequest;
import com.obletor.app.netcomm.client.request.account.VerificationTokenRequest;
import com.obletor.app.session.ServerSession;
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
import com.obletor.core.netcomm.NetworkAddressService;
import com.obletor.core.netcomm.crypto.CryptoService;
import com.obletor.core.netcomm.msg.dto.account.AccessTokenResultDto;
import com.obletor.core.netcomm.msg.dto.account.AccountLoginRequestDto;
import com.obletor.core.netcomm.msg.dto.account.AccountLoginResultDto;
import com.obletor.core.netcomm.msg.dto.account.AccountLoginSummaryDto;
import com.obletor.core.netcomm.msg.dto.account.ChangePasswordResultDto;
import com.obletor.core.netcomm.msg.dto.account.ResetPasswordResultDto;
import com.obletor.core.netcomm.msg.dto.account.UserProfileResultDto;
import com.obletor.core.netcomm.msg.dto.account.UsernameIdResultDto;
import com.obletor.core.netcomm.msg.dto.account.VerificationTokenResultDto;
import com.obletor.core.util.UniqueIdGenerator;

import java.net.InetSocketAddress;
import java.util.function.Consumer;
import java.util.regex.Pattern;

@Singleton
public class AccountService {
    /**
     * Three to twenty letters, digits or underscores, e.g. "abc_1" fits while "ab" is too short.
     */
    public static final Pattern VALID_USERNAME_PATTERN = Pattern.compile("\\w{3,20}");
    public static final Pattern VALID_EMAIL_PATTERN = Pattern.compile("^.+@.+$");

    private final ClientComm hostClient;
    private final ProfileStore profileStore;
    private final ServerSession serverSession;
    private final NetworkAddressService addressService;
    private final CryptoService cryptoService;

    @Inject
    public AccountService(ClientComm hostClient,
                          ProfileStore profileStore,
                          ServerSession httpSession,
                          NetworkAddressService addressService,
                          CryptoService cryptoService) {
        this.hostClient = hostClient;
        this.profileStore = profileStore;
        this.serverSession = httpSession;
        this.addressService = addressService;
        this.cryptoService = cryptoService;
    }

    /**
     * The user id goes into the credentials, the private profile and the public profile; the
     * public profile carries only the id and the name. Nothing is stored locally on success.
     */
    public void createAccount(UserProfile userProfile,
                              VerificationTokenDto verificationToken,
                              String password,
                              Consumer<UserProfileResultDto> success,
                              Consumer<String> error) {
        CreateAccountRequest accountRequest = CreateAccountRequest.builder()
                .requestDto(CreateUserAccountDto.builder()
                        .userCredentials(UserCredentialsDto.builder()
                                .userId(userProfile.getUserId())
                                .password(password)
                                .build())
                        .profile(UserProfileDto.builder()
                                .userId(userProfile.getUserId())
                                .username(userProfile.getUsername())
                                .name(userProfile.getName())
                                .email(userProfile.getEmail())
                                .build())
                        .publicProfile(UserPublicProfileDto.builder()
                                .userId(userProfile.getUserId())
                                .name(userProfile.getName())
                                .build())
                        .verificationToken(verificationToken)
                        .build())
                .responseCallback(success)
                .errorCallback(httpError -> error.accept("Timeout"))
                .build();
        hostClient.sendRequest(accountRequest);
    }

    /**
     * The user id comes from the stored profile and the password from the caller. When no profile
     * file exists, loadUserProfile returns null and getUserId throws a NullPointerException.
     */
    public void loginToAccount(String password,
                               Consumer<AccountLoginResultDto> success,
                               Consumer<String> error) {
        UserProfile userProfile = profileStore.loadUserProfile();
        UserCredentialsDto credentials = UserCredentialsDto.builder()
                .userId(userProfile.getUserId())
                .password(password)
                .build();
        // Each login attempt gets its own fresh request id.
        String requestId = UniqueIdGenerator.generateId();
        AccountLoginRequestDto requestDto = AccountLoginRequestDto.builder()
                .requestId(requestId)
                .credentials(credentials)
                .build();
        AccountLoginRequest loginRequest = AccountLoginRequest.createAccountLoginRequest()
                .requestDto(requestDto)
                .responseCallback(result -> {
                    // The session is installed before the caller's callback, so that callback
                    // already sees the new session state.
                    processResult(result);
                    success.accept(result);
                })
                .errorCallback(httpError -> error.accept("Timeout"))
                .build();
        hostClient.sendRequest(loginRequest);
    }

    /**
     * Forwards the result unchanged; no local state is touched.
     */
    public void changePassword(UserProfile userProfile,
                               String currentPassword,
                               String newPassword,
                               Consumer<ChangePasswordResultDto> responseCallback,
                               Consumer<String> errorCallback) {
        PasswordChangeDto requestDto = PasswordChangeDto.builder()
                .userId(userProfile.getUserId())
                .currentPassword(currentPassword)
                .newPassword(newPassword)
                .build();
        ChangePasswordRequest changePasswordRequest = ChangePasswordRequest.createChangePasswordRequest()
                .requestDto(requestDto)
                .responseCallback(responseCallback)
                .errorCallback(httpError -> errorCallback.accept("Timeout"))
                .build();
        hostClient.sendRequest(changePasswordRequest);
    }

    /**
     * Requests the profile by user id. On success, copies the returned username, name and email
     * into the given object and persists it.
     */
    public void getUserProfile(UserProfile userProfile,
                               Consumer<UserProfileResultDto> responseCallback,
                               Consumer<String> errorCallback) {
        UserProfileRequest request = UserProfileRequest.createUserProfileRequest()
                .requestDto(userProfile.getUserId())
                .responseCallback(result -> {
                    // An unsuccessful result calls neither callback, so the caller hears nothing.
                    if (result.getSuccess()) {
                        UserProfileDto userProfileDto = result.getValue();
                        userProfile.setUsername(userProfileDto.getUsername());
                        userProfile.setName(userProfileDto.getName());
                        userProfile.setEmail(userProfileDto.getEmail());
                        profileStore.saveUserProfile(userProfile);
                        responseCallback.accept(result);
                    }
                })
                .errorCallback(httpError -> errorCallback.accept("Timeout"))
                .build();
        hostClient.sendRequest(request);
    }

    /**
     * Only id, name and email are sent. The username in the response is still copied back, and the
     * merged profile is saved.
     */
    public void updateProfile(UserProfile userProfile,
                              Consumer<UserProfileResultDto> responseCallback,
                              Consumer<String> errorCallback) {
        UserProfileDto requestDto = UserProfileDto.builder()
                .userId(userProfile.getUserId())
                .name(userProfile.getName())
                .email(userProfile.getEmail())
                .build();
        UpdateUserProfileRequest request = UpdateUserProfileRequest.createUpdateUserProfileRequest()
                .requestDto(requestDto)
                .responseCallback(result -> {
                    if (result.getSuccess()) {
                        UserProfileDto userProfileDto = result.getValue();
                        userProfile.setUsername(userProfileDto.getUsername());
                        userProfile.setName(userProfileDto.getName());
                        userProfile.setEmail(userProfileDto.getEmail());
                        profileStore.saveUserProfile(userProfile);
                        responseCallback.accept(result);
                    }
                })
                .errorCallback(httpError -> errorCallback.accept("Timeout"))
                .build();
        hostClient.sendRequest(request);
    }

    /**
     * Sends the username and passes the result straight to the callback.
     */
    public void requestAccessCode(String username,
                                  Consumer<AccessTokenResultDto> requestCallback,
                                  Consumer<String> errorCallback) {
        UsernameDto requestDto = UsernameDto.builder()
                .username(username)
                .build();
        AccessTokenRequest request = AccessTokenRequest.createAccessTokenRequest()
                .requestDto(requestDto)
                .responseCallback(requestCallback)
                .errorCallback(httpError -> errorCallback.accept("Timeout"))
                .build();
        hostClient.sendRequest(request);
    }

    /**
     * Sends the email address on its own as the request body.
     */
    public void requestVerificationCode(String email,
                                        Consumer<VerificationTokenResultDto> requestCallback,
                                        Consumer<String> errorCallback) {
        VerificationTokenRequest request = VerificationTokenRequest.builder()
                .requestDto(email)
                .responseCallback(requestCallback)
                .errorCallback(httpError -> errorCallback.accept("Timeout"))
                .build();
        hostClient.sendRequest(request);
    }

    public void resetPassword(String userId,
                              AccessTokenDto accessTokenDto,
                              String newPassword,
                              Consumer<ResetPasswordResultDto> requestCallback,
                              Consumer<String> errorCallback) {
        PasswordResetDto requestDto = PasswordResetDto.builder()
                .userId(userId)
                .accessToken(accessTokenDto)
                .newPassword(newPassword)
                .build();
        ResetPasswordRequest request = ResetPasswordRequest.createResetPasswordRequest()
                .requestDto(requestDto)
                .responseCallback(result -> {
                    // A successful reset returns a session, which is stored before the callback so
                    // that the caller is logged in.
                    if (result.getSuccess()) {
                        serverSession.setSession(result.getValue());
                    }
                    requestCallback.accept(result);
                })
                .errorCallback(httpError -> errorCallback.accept("Timeout"))
                .build();
        hostClient.sendRequest(request);
    }

    /**
     * Plain pass-through; the recovered profile is not saved here.
     */
    public void recoverUserProfile(PasswordResetDto passwordResetDto,
                                   Consumer<UserProfileResultDto> requestCallback,
                                   Consumer<String> errorCallback) {
        RecoverUserProfileRequest request = RecoverUserProfileRequest.builder()
                .requestDto(passwordResetDto)
                .responseCallback(requestCallback)
                .errorCallback(httpError -> errorCallback.accept("Timeout"))
                .build();
        hostClient.sendRequest(request);
    }

    public void getUsernameId(AccessTokenDto accessToken,
                              Consumer<UsernameIdResultDto> requestCallback,
                              Consumer<String> errorCallback) {
        UsernameIdRequest request = UsernameIdRequest.builder()
                .requestDto(accessToken)
                .responseCallback(requestCallback)
                .errorCallback(httpError -> errorCallback.accept("Timeout"))
                .build();
        hostClient.sendRequest(request);
    }

    /**
     * The session is read once, and that same object is the one ended. This happens on a negative
     * answer or on any transport error. Unlike the other operations, the request is sent with
     * sendRequestAsync.
     */
    public void validateSession() {
        SessionDto sessionDto = serverSession.getSession();
        ValidateSessionRequest validateSessionRequest = ValidateSessionRequest.builder()
                .requestDto(sessionDto)
                .responseCallback(r -> {
                    if (!r.getSuccess()) {
                        serverSession.endSession(sessionDto);
                    }
                })
                .errorCallback(e -> serverSession.endSession(sessionDto))
                .build();
        hostClient.sendRequestAsync(validateSessionRequest);
    }

    /**
     * On success, copies the session with remoteAddress set to the resolved host name of the
     * server's UDP address. The secret key is installed under the session id before the session is
     * set. A failed login clears the session.
     */
    private void processResult(AccountLoginResultDto result) {
        if (result.getSuccess()) {
            AccountLoginSummaryDto accountLoginSummary = result.getValue();
            SessionDto sessionDto = accountLoginSummary.getSession();
            String sessionId = sessionDto.getSessionId();
            InetSocketAddress serverUdpAddress = addressService.getServerUdpAddress();
            String remoteAddress = addressService.resolveHostName(serverUdpAddress);
            SessionDto addressAssignedSessionDto = sessionDto.toBuilder()
                    .remoteAddress(remoteAddress)
                    .build();
            cryptoService.installSessionSecretKey(sessionId, accountLoginSummary.getSecretKey());
            serverSession.setSession(addressAssignedSessionDto);
        } else {
            serverSession.clearSession();
        }
    }
}
