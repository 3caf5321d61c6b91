/*
 * Changes the password of the account already stored locally. initialize shows the stored username
 * and name as read-only. requestCode asks the server for a reset code for that stored username and
 * keeps the returned request id. submit checks that the two new passwords match, secures the new
 * one with the user id, and sends it with an access token built from the request id, the typed
 * code and the username. Only when the server accepts the reset are the new credentials written to
 * UserIdentityStore and the window closed.
 */
package com.obletor.app.ui.controller.account;

import com.google.inject.Inject;
import com.obletor.app.account.AccountService;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.account.UserIdentityStore;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.account.AccessTokenDto;
import com.obletor.core.dto.account.UserCredentialsDto;
import com.obletor.core.util.SecureUtil;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javafx.fxml.FXML;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public class ResetPasswordController extends StageController {

    @FXML
    private TextField username, name, resetCode;

    @FXML
    private PasswordField newPassword, confirmPassword;

    @FXML
    private Button submit, cancel, requestCode;

    private final ProfileStore profileStore;
    private final AccountService accountService;
    private final UserIdentityStore identityStore;

    /**
     * Null until a code request succeeds; each later successful request replaces it.
     */
    private final AtomicReference<String> requestId = new AtomicReference<>();

    @Inject
    public ResetPasswordController(ProfileStore profileStore, AccountService accountService, UserIdentityStore identityStore,
                                   StageControl stageControl) {
        super(stageControl);
        this.profileStore = profileStore;
        this.accountService = accountService;
        this.identityStore = identityStore;
    }

    @FXML
    public void initialize() {
        // These fields are for display only; requestCode and submit reload the profile from the
        // store instead of reading them.
        UserProfile userProfile = profileStore.loadUserProfile();
        username.setText(userProfile.getUsername());
        username.setEditable(false);
        name.setText(userProfile.getName());
        name.setEditable(false);
    }

    @FXML
    public void requestCode() {
        UserProfile userProfile = profileStore.loadUserProfile();
        // The username comes from the stored profile, not from the text field.
        accountService.requestAccessCode(userProfile.getUsername(), success -> {
            if (success.getSuccess()) {
                getStageControl().showPopUp(
                    "Success",
                    "Password reset request sent.  Check your email for reset code.",
                    AlertType.INFORMATION);
                requestId.set(success.getValue());
            } else {
                getStageControl().showPopUp("Failed", "Could not request password reset for your account.", AlertType.ERROR);
            }
        }, error -> showErrorAlert());
    }

    @FXML
    public void submit() {
        // Objects.equals compares without a null check on either side; there is no emptiness
        // check, so two empty fields go on to the server.
        if (!Objects.equals(newPassword.getText(), confirmPassword.getText())) {
            getStageControl().showPopUp("Failed", "Your new and confirmed passwords do not match.", AlertType.ERROR);
            return;
        }
        UserProfile userProfile = profileStore.loadUserProfile();
        String userId = userProfile.getUserId();
        String tokenValue = resetCode.getText();
        // Secured with the user id, which is also stored as the salt when the reset succeeds.
        String secureNewPassword = SecureUtil.secure(newPassword.getText(), userId);

        AccessTokenDto accessTokenDto = AccessTokenDto.builder()
            .requestId(requestId.get())
            .tokenValue(tokenValue)
            .username(userProfile.getUsername())
            .build();

        accountService.resetPassword(userId, accessTokenDto, secureNewPassword,
            success -> {
                if (success.getSuccess()) {
                    // Stored credentials are replaced only after the server accepts the reset; a
                    // rejected or failed call leaves the old ones in place.
                    identityStore.storeUserCredentials(UserCredentialsDto.builder()
                        .userId(userId)
                        .password(secureNewPassword)
                        .salt(userId)
                        .build());
                    // The success message goes through showPopUpInMain, and then this window is
                    // closed.
                    getStageControl().showPopUpInMain("Success", "Password Changed Successfully.", AlertType.INFORMATION);
                    getStageControl().closeWindow();
                } else {
                    getStageControl().showPopUp("Failed", "Could not request password reset for your account.", AlertType.ERROR);
                }
            },
            error -> showErrorAlert()
        );
    }

    @FXML
    public void cancel() {
        closeWindow();
    }

    /**
     * Shared by requestCode and submit for communication failures; the error detail is not shown.
     */
    private void showErrorAlert() {
        getStageControl().showPopUp("Error", "Could not reach server.", AlertType.ERROR);
    }

}
