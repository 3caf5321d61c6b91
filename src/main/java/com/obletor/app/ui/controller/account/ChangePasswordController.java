/*
 * Change-password dialog for the stored profile. It shows the profile's name and id read-only,
 * checks that the new password and its confirmation match, and secures both the current and new
 * passwords with the user id. It then sends them through AccountService and closes the window. The
 * server's answer decides whether the secured new password replaces the locally stored
 * credentials; a failed change or an unreachable server only shows a message in the main window.
 */
package com.obletor.app.ui.controller.account;

import com.google.inject.Inject;
import com.obletor.app.account.AccountService;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.account.UserIdentityStore;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.account.UserCredentialsDto;
import com.obletor.core.netcomm.msg.dto.account.ChangePasswordResultDto;
import com.obletor.core.util.SecureUtil;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ChangePasswordController extends StageController {

    @FXML
    private TextField userName;

    @FXML
    private TextField userId;

    @FXML
    private PasswordField currentPassword;

    @FXML
    private PasswordField newPassword;

    @FXML
    private PasswordField confirmPassword;

    @FXML
    private Button change;

    @FXML
    private Button cancel;

    private final ProfileStore profileStore;

    private final AccountService accountService;

    private final UserIdentityStore userIdentityStore;

    @Inject
    public ChangePasswordController(
        ProfileStore profileStore,
        AccountService accountService,
        UserIdentityStore userIdentityStore,
        StageControl stageControl) {
        super(stageControl);

        this.profileStore = profileStore;
        this.accountService = accountService;
        this.userIdentityStore = userIdentityStore;
    }

    @FXML
    public void initialize() {
        final UserProfile userProfile = profileStore.loadUserProfile();

        userName.setText(userProfile.getName());
        userName.setEditable(false);

        userId.setText(userProfile.getUserId());
        userId.setEditable(false);
    }

    public void change() {
        final UserProfile userProfile = profileStore.loadUserProfile();

        // Exact string comparison, so two empty fields count as matching and go on to the server.
        // On a mismatch the method returns before anything is secured or sent and the window stays
        // open, which is why this pop-up uses showPopUp rather than the main-window variant.
        if (!newPassword.getText().equals(confirmPassword.getText())) {
            getStageControl().showPopUp(
                "Failed",
                "New Password and Confirmation Do Not Match.",
                Alert.AlertType.ERROR
            );
            return;
        }

        final String userId = userProfile.getUserId();
        // Both passwords are secured with the same user id that is later stored as the salt, so
        // the stored credentials are built the same way as the value sent.
        final String secureCurrentPassword = SecureUtil.secure(currentPassword.getText(), userId);
        final String secureNewPassword = SecureUtil.secure(newPassword.getText(), userId);

        accountService.changePassword(
            userProfile,
            secureCurrentPassword,
            secureNewPassword,
            response -> handleResponse(userId, secureNewPassword, response),
            error -> handleError(error));

        // Closes without waiting for the response; the callbacks below report through the main
        // window.
        closeWindow();
    }

    public void cancel() {
        closeWindow();
    }

    private void handleResponse(
        String userId,
        String secureNewPassword,
        ChangePasswordResultDto response) {
        if (response.getSuccess()) {
            // Local credentials change only after the server reports success, so a rejected change
            // leaves the old stored password in place.
            updateLocalPassword(secureNewPassword, userId);

            getStageControl().showPopUpInMain(
                "Success",
                "Password Changed Successfully.",
                Alert.AlertType.INFORMATION
            );
        } else {
            getStageControl().showPopUpInMain(
                "Failed",
                "Password Change Failed.",
                Alert.AlertType.ERROR
            );
        }
    }

    private void handleError(String error) {
        // The reason is only logged; the user sees a generic message.
        log.warn("Failed to reach server to change password due to: {}", error);

        getStageControl().showPopUpInMain(
            "Error",
            "Failed to Contact Server.",
            Alert.AlertType.ERROR
        );
    }

    /**
     * Stores the secured new password with the user id as both salt and user id, the same shape
     * the login dialog saves on success.
     */
    private void updateLocalPassword(String newPassword, String userId) {
        userIdentityStore.storeUserCredentials(
            UserCredentialsDto.builder()
                .password(newPassword)
                .salt(userId)
                .userId(userId)
                .build()
        );
    }
}
