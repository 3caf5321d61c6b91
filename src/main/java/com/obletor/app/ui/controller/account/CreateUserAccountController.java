/*
 * Collects new-account details in a JavaFX form and registers the account with the server in two
 * steps. requestCode asks the server to email a verification code for the typed address and keeps
 * the returned request id in verificationRequestId. createAccount validates the form, builds a
 * UserProfile and a verification token from that id, the email and the typed code, and sends them
 * along with a password passed through SecureUtil. Only on a successful result are the profile and
 * credentials written to the local ProfileStore and UserIdentityStore before the window closes.
 * Editing the email discards the request id and the typed code, so a new code must be requested
 * for the new address.
 */
package com.obletor.app.ui.controller.account;

import com.google.inject.Inject;
import com.obletor.app.account.AccountService;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.account.UserIdentityStore;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.ExtraBindings;
import com.obletor.app.ui.util.SystemExit;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.account.UserCredentialsDto;
import com.obletor.core.dto.account.VerificationTokenDto;
import com.obletor.core.netcomm.msg.dto.account.UserProfileResultDto;
import com.obletor.core.util.SecureUtil;

import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public class CreateUserAccountController extends StageController {

    @FXML
    private TextField username, name, email, verificationCode;

    @FXML
    private PasswordField securePassword, confirmPassword;

    @FXML
    private Button requestCode, createAccount, exit;

    /**
     * Holds the id returned by the last successful code request. It is null before any request and
     * "" after the email changes, and validateVerificationCode rejects both through hasValue; the
     * server callback writes it and createAccount reads it.
     */
    private final AtomicReference<String> verificationRequestId = new AtomicReference<>();

    private final AccountService accountService;
    private final ProfileStore profileStore;
    private final UserIdentityStore identityStore;
    private final SystemExit systemExit;

    @Inject
    public CreateUserAccountController(
            ProfileStore profileStore,
            AccountService accountService,
            UserIdentityStore identityStore,
            StageControl stageControl,
            SystemExit systemExit) {
        super(stageControl);
        this.profileStore = profileStore;
        this.accountService = accountService;
        this.identityStore = identityStore;
        this.systemExit = systemExit;
    }

    @FXML
    public void initialize() {
        // Requesting a code needs only a non-empty email field; the address format is not checked
        // before the request is sent.
        requestCode.disableProperty().bind(email.textProperty().isEmpty());
        // Any edit to the email, even retyping the same address, drops the pending request id and
        // the typed code, so a code is never submitted for an address other than the one it was
        // requested for.
        email.textProperty().addListener((observable, oldValue, newValue) -> {
            verificationRequestId.set("");
            verificationCode.clear();
        });

        // The button stays disabled until all six fields hold text; format, matching passwords and
        // the request id are checked only when it is clicked, by validateInputs.
        createAccount.disableProperty().bind(
            Bindings.not(
                ExtraBindings.allTrue(
                    username.textProperty().isNotEmpty(),
                    name.textProperty().isNotEmpty(),
                    email.textProperty().isNotEmpty(),
                    verificationCode.textProperty().isNotEmpty(),
                    securePassword.textProperty().isNotEmpty(),
                    confirmPassword.textProperty().isNotEmpty()
                )
            )
        );
    }

    @FXML
    public void requestCode() {
        String emailAddress = email.getText();
        // The request id is stored only on success; a rejected or unreachable request leaves any
        // earlier id in place.
        accountService.requestVerificationCode(emailAddress,
            r -> {
                if (r.getSuccess()) {
                    verificationRequestId.set(r.getValue());
                    showAlert("Success", String.format("Verification code sent to %s.", emailAddress), AlertType.INFORMATION);
                } else {
                    showAlert("Invalid Request", String.format("Verification code could not be sent for %s.", emailAddress), AlertType.ERROR);
                }
            },
            error -> showAlert("Error", "Could not reach server.", AlertType.ERROR)
        );
    }

    @FXML
    public void createAccount() {
        // The checks short-circuit, so only the first failing check shows an alert and nothing is
        // sent.
        if (validateInputs()) {
            String emailText = email.getText();

            UserProfile userProfile = new UserProfile();
            userProfile.setUsername(username.getText());
            userProfile.setName(name.getText());
            userProfile.setEmail(emailText);

            // The typed password is passed through SecureUtil.secure with the new profile's user
            // id, and updateLocalAccount stores that same id as the salt.
            String password = SecureUtil.secure(securePassword.getText(), userProfile.getUserId());
            // Read before the asynchronous call so the failure message names the values that were
            // submitted, even if the fields are edited while the server call is pending.
            String usernameInput = username.getText();
            // tokenId carries the email address, which ties the typed code to the address it was
            // sent to.
            VerificationTokenDto verificationTokenDto = VerificationTokenDto.builder()
                .requestId(verificationRequestId.get())
                .tokenId(emailText)
                .tokenValue(verificationCode.getText())
                .build();

            accountService.createAccount(userProfile, verificationTokenDto, password,
                result -> {
                    if (result.getSuccess()) {
                        // The local profile and credentials are saved only after the server
                        // confirms; closing the success alert then closes the window.
                        updateLocalAccount(userProfile, password);
                        showAlert("Success", "Account Created Successfully.", AlertType.INFORMATION, this::closeWindow);
                    } else {
                        String message = createFailureMessage(result, usernameInput, emailText);
                        showAlert("Invalid Request", message, AlertType.ERROR);
                    }
                },
                error -> showAlert("Error", "Failed to create account.", AlertType.ERROR)
            );
        }
    }    

    @FXML
    public void exit() {
        closeWindow();
        // The window is closed before the process is told to exit.
        systemExit.exit();
    }

    /**
     * Saves the profile first, then credentials holding the already-secured password with the user
     * id as salt.
     */
    private void updateLocalAccount(UserProfile userProfile, String password) {
        profileStore.saveUserProfile(userProfile);
        UserCredentialsDto userCredentialsDto = UserCredentialsDto.builder()
            .userId(userProfile.getUserId())
            .password(password)
            .salt(userProfile.getUserId())
            .build();
        identityStore.storeUserCredentials(userCredentialsDto);
    }

    private boolean validateInputs() {
        // Runs in order: username format, password match, email format, then verification code.
        return validateUsername() &&
            validatePassword() &&
            validateEmail() &&
            validateVerificationCode();
    }

    private boolean validateUsername() {
        if (AccountService.VALID_USERNAME_PATTERN.matcher(username.getText()).matches()) {
            return true;
        } else {
            showAlert(
                "Invalid Username",
                "Username can only contain any combination of letters, numbers and underscores, and be between 3 and 20 characters in length.",
                AlertType.ERROR
            );
            return false;
        }
    }

    private boolean validateEmail() {
        if (AccountService.VALID_EMAIL_PATTERN.matcher(email.getText()).matches()) {
            return true;
        } else {
            showAlert("Invalid Email", "A valid email address format is required.", AlertType.ERROR);
            return false;
        }
    }

    private boolean validateVerificationCode() {
        // Both the stored request id and the typed code must be non-null and non-blank; the id is
        // present only after a successful requestCode with no later email edit.
        boolean validVerificationCode = hasValue(verificationRequestId.get()) && hasValue(verificationCode.getText());
        if (validVerificationCode) {
            return true;
        } else {
            showAlert("Verification Code Required", "A valid verification code sent to your email is required.", AlertType.ERROR);
            return false;
        }
    }

    private boolean validatePassword() {
        String password = securePassword.getText();
        String confirm = confirmPassword.getText();
        // Exact character comparison, so two empty fields count as a match here, although the
        // create button stays disabled while either is empty.
        if (password.contentEquals(confirm)) {
            return true;
        } else {
            showAlert("Password Mismatch", "Confirmed password does not match.", AlertType.ERROR);
            return false;
        }
    }

    private String createFailureMessage(UserProfileResultDto result, String username, String email) {
        // Maps each known failure reason to a message, and any other reason falls to the default;
        // for example, USERNAME_TAKEN with input new_user gives "Failed to create account.
        // Username already taken: new_user".
        String message = switch (result.getFailureReason()) {
            case INVALID_ACCOUNT -> "Failed to create account. Invalid request.";
            case USERNAME_TAKEN -> String.format("Failed to create account. Username already taken: %s", username);
            case INVALID_EMAIL_VERIFICATION -> String.format("Failed to create account. Email verification failed for %s", email);
            default -> "Failed to create account. Unknown Reason.";
        };
        return message;
    }

    private boolean hasValue(String value) {
        return value != null && !value.isBlank();
    }

}
