/*
 * Restores an account on this machine from a username and an emailed access code. requestCode
 * sends the username and keeps the returned request id. recoverAccount builds an access token from
 * that id, the username and the typed code, and exchanges it for the user id. It then secures the
 * new password with that id and sends a password reset whose result carries the user's profile. On
 * success, handleRecoverUserProfileResponse saves the profile and credentials locally and closes
 * the window. The password pane and recover button appear only once the access code has at least
 * seven characters.
 */
package com.obletor.app.ui.controller.account;

import com.google.inject.Inject;
import com.obletor.app.account.AccountService;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.account.UserIdentityStore;
import com.obletor.app.account.UserProfileFactory;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.account.AccessTokenDto;
import com.obletor.core.dto.account.PasswordResetDto;
import com.obletor.core.dto.account.UserCredentialsDto;
import com.obletor.core.dto.account.UserProfileDto;
import com.obletor.core.dto.account.UsernameDto;
import com.obletor.core.netcomm.msg.dto.account.AccessTokenResultDto;
import com.obletor.core.netcomm.msg.dto.account.UserProfileResultDto;
import com.obletor.core.util.SecureUtil;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class RecoverUserAccountController extends StageController {

    @FXML
    private TextField username, accessCode;

    @FXML
    private PasswordField securePassword, confirmPassword;

    @FXML
    private Button requestCode, recoverAccount, cancel;

    @FXML
    private GridPane codeRequestPane, restoreAccountPane;

    private final AccountService accountService;

    private final UserProfileFactory userProfileFactory;

    private final ProfileStore profileStore;

    private final UserIdentityStore identityStore;

    /**
     * Request id from the last successful access-code request; it is null until one succeeds and
     * is sent as is in the access token.
     */
    private String requestId; 

    @Inject
    public RecoverUserAccountController(
            AccountService accountService,
            UserProfileFactory userProfileFactory,
            ProfileStore profileStore,
            UserIdentityStore identityStore,
            StageControl stageControl) {
        super(stageControl);
        this.profileStore = profileStore;
        this.accountService = accountService;
        this.userProfileFactory = userProfileFactory;
        this.identityStore = identityStore;
    }

    @FXML
    public void initialize() {
        // Reads as 7 <= length: with 6 characters typed the pane is hidden, and with 7 it is
        // shown.
        restoreAccountPane.visibleProperty().bind(Bindings.lessThanOrEqual(7, accessCode.textProperty().length()));
        recoverAccount.visibleProperty().bind(Bindings.lessThanOrEqual(7, accessCode.textProperty().length()));
        // Binding managed as well as visible means the hidden button takes no layout space; the
        // pane binds only visibility and keeps its space.
        recoverAccount.managedProperty().bind(Bindings.lessThanOrEqual(7, accessCode.textProperty().length()));
    }

    @FXML
    public void requestCode() {
        if (validateUsername()) {
            // The username format is checked first; if it fails, an alert is shown and nothing is
            // sent.
            accountService.requestAccessCode(username.getText(), this::handleAccessCodeResponse, this::handleCommunicationFailure);
        }
    }

    @FXML
    public void recoverAccount() {
        if (validateFields()) {
            // Read once so the token and every later message use the submitted username, even if
            // the field changes during the server calls.
            String username = this.username.getText();
            AccessTokenDto accessToken = AccessTokenDto.builder()
                .requestId(requestId)
                .username(username)
                .tokenValue(accessCode.getText())
                .build();
            // The first call resolves the user id, which is needed because the new password is
            // secured with that id before the reset is sent.
            accountService.getUsernameId(accessToken,
                usernameResponse -> {
                    if (usernameResponse.getSuccess()) {
                        UsernameDto usernameDto = usernameResponse.getValue();
                        String userId = usernameDto.getUserId();
                        String newPassword = SecureUtil.secure(securePassword.getText(), userId);
                        PasswordResetDto passwordResetDto = PasswordResetDto.builder()
                            .userId(userId)
                            .newPassword(newPassword)
                            .accessToken(accessToken)
                            .build();
                        // The same access token is reused for the reset, and the secured password
                        // is handed to the response handler so the value the server received is
                        // the one stored locally.
                        accountService.recoverUserProfile(
                            passwordResetDto,
                            response -> handleRecoverUserProfileResponse(response, newPassword, username),
                            this::handleCommunicationFailure);
                    } else {
                        String message = String.format("Invalid request.  Account could not be configured for username '%s'.", username);
                        showAlert("Failed", message, AlertType.ERROR);
                    }
                },
                this::handleCommunicationFailure
            );
        }
    }

    @FXML
    public void cancel() {
        closeWindow();
    }

    /**
     * The error text is ignored; every communication failure shows the same alert.
     */
    private void handleCommunicationFailure(String e) {
        showAlert("Error", "Could not reach server.", AlertType.ERROR);
    }

    private void handleAccessCodeResponse(AccessTokenResultDto response) {
        if (response.getSuccess()) {
            showAlert(
                "Success",
                "Request sent.  Check your email for the Access Code.",
                AlertType.INFORMATION);
            requestId = response.getValue();
        } else {
            // Reads the field when the response arrives, so the message shows the current text
            // rather than the text sent.
            String message = String.format("Invalid request.  Access code could not be generated for username '%s'.", username.getText());
            showAlert("Failed", message, AlertType.ERROR);
        }
    }

    private void handleRecoverUserProfileResponse(UserProfileResultDto recoverResponse, String password, String username) {
        if (recoverResponse.getSuccess()) {
            UserProfileDto userProfileDto = recoverResponse.getValue();
            // The local profile is built from the profile the server returned and saved before the
            // credentials.
            UserProfile userProfile = userProfileFactory.createUserProfile(userProfileDto);
            profileStore.saveUserProfile(userProfile);
            // The user id is stored as the salt, the same id the password was secured with in
            // recoverAccount.
            UserCredentialsDto userCredentialsDto = UserCredentialsDto.builder()
                .userId(userProfile.getUserId())
                .password(password)
                .salt(userProfile.getUserId())
                .build();
            identityStore.storeUserCredentials(userCredentialsDto);
            String message = String.format("The account for username '%s' has been successfully configured.", username);
            showAlert(
                "Success",
                message,
                AlertType.INFORMATION,
                this::closeWindow);
        } else {
            String message = String.format("Invalid request.  Account could not be configured for username '%s'.", username);
            showAlert("Failed", message, AlertType.ERROR);
        }
    }

    private boolean validateFields() {
        // Checks run in order and stop at the first failure, so only one alert is shown.
        return validateUsername()
            && validateAccessCode()
            && validateNewPassword()
            && validateConfirmPassword();
    }

    private boolean validateUsername() {
        if (AccountService.VALID_USERNAME_PATTERN.matcher(username.getText()).matches()) {
            return true;
        } else {
            // Any text that fails the username pattern gets this message, not only an empty field.
            showAlert("Failed", "The Username field is required to configure your account.", AlertType.ERROR);
            return false;
        }
    }

    private boolean validateAccessCode() {
        return isNotEmpty(accessCode.getText(), "The Access Code field is required to configure account.  Click 'Request Code' and then check your email.");
    }

    private boolean validateNewPassword() {
        return isNotEmpty(securePassword.getText(), "The New Password field is required to configure your account.");
    }

    private boolean validateConfirmPassword() {
        if (securePassword.getText().contentEquals(confirmPassword.getText())) {
            return true;
        } else {
            showAlert("Failed", "Your new and confirmed passwords do not match.", AlertType.ERROR);
            return false;
        }
    }

    private boolean isNotEmpty(String value, String message) {
        // Whitespace counts as a value; only null or zero length fails.
        if (value == null || value.length() == 0) {
            showAlert("Failed", message, AlertType.ERROR);
            return false;
        }
        return true;
    }

}
