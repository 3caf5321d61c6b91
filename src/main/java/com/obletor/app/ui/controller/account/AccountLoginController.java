/*
 * Login dialog for the locally stored profile: it fills the name and id fields from ProfileStore
 * as read-only. On login it derives a secured password from the typed text and the user id, sends
 * it through AccountService, and closes the window without waiting. The success callback saves
 * that same secured value as the local credentials, while failures only show a message in the main
 * window.
 */
package com.obletor.app.ui.controller.account;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.AccountService;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.account.UserIdentityStore;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.account.UserCredentialsDto;
import com.obletor.core.netcomm.msg.dto.account.AccountLoginResultDto;
import com.obletor.core.util.SecureUtil;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

@Singleton
public class AccountLoginController extends StageController {

    @FXML
    private TextField userName;

    @FXML
    private TextField userId;

    @FXML
    private PasswordField password;

    @FXML
    private Button login;

    @FXML
    private Button cancel;

    private final AccountService accountService;

    private final ProfileStore profileStore;

    private final UserIdentityStore identityStore;

    @Inject
    public AccountLoginController(
        AccountService accountService,
        ProfileStore profileStore,
        UserIdentityStore identityStore,
        StageControl stageControl) {
        super(stageControl);

        this.accountService = accountService;
        this.profileStore = profileStore;
        this.identityStore = identityStore;
    }

    public void initialize() {
        // Both fields are filled from the stored profile and locked, so the password is the only
        // thing the user enters.
        final UserProfile userProfile = profileStore.loadUserProfile();

        userName.setText(userProfile.getName());
        userName.setEditable(false);

        userId.setText(userProfile.getUserId());
        userId.setEditable(false);
    }

    @FXML
    public void login() {
        // The profile is read again instead of taking the id field's text, so the id used for
        // securing is always the stored one.
        final UserProfile userProfile = profileStore.loadUserProfile();

        final String id = userProfile.getUserId();
        // The user id is the second argument to SecureUtil.secure and is also stored as the salt
        // on success, so the saved credentials are built the same way as the value that was sent.
        final String securePassword = SecureUtil.secure(password.getText(), id);

        accountService.loginToAccount(
            securePassword,
            result -> handleResult(result, id, securePassword),
            error -> handleError(error)
        );

        // The window closes right after the request is issued, without waiting for either
        // callback, and the callbacks report through showPopUpInMain.
        closeWindow();
    }

    @FXML
    public void cancel() {
        closeWindow();
    }

    private void handleResult(
        AccountLoginResultDto result,
        String userId,
        String securePassword) {

        if (result.getSuccess()) {
            getStageControl().showPopUpInMain(
                "Success",
                "Login Succeeded",
                Alert.AlertType.INFORMATION
            );

            final UserCredentialsDto userCredentials = UserCredentialsDto.builder()
                .password(securePassword)
                .salt(userId)
                .userId(userId)
                .build();

            // Credentials are stored only when the result reports success; a rejected login leaves
            // the existing local credentials as they are.
            identityStore.storeUserCredentials(userCredentials);
        } else {
            getStageControl().showPopUpInMain(
                "Login Failed",
                "Credentials did not match for your account.",
                Alert.AlertType.ERROR
            );
        }
    }

    private void handleError(String error) {
        getStageControl().showPopUpInMain(
            "Login Failed",
            "Could not reach Obletor host.",
            Alert.AlertType.ERROR
        );
    }
}
