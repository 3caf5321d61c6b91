/*
 * Shows and edits the user's profile. initialize loads the local profile and asks the server for
 * it; on success the form is filled from the local copy, and on failure the window closes. save
 * checks the email format, copies the name and email into the held profile and sends it to the
 * server, closing the window after either outcome. setupUserProfile works apart from the form: it
 * loads the stored profile, or creates, saves and opens a new one. As a Guice singleton, the one
 * instance keeps the userProfile field across these calls.
 */
package com.obletor.app.ui.controller.account;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.AccountService;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.account.UserProfileFactory;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

@Singleton
public class ProfileSettingsController extends StageController {

    private final ProfileStore profile;
    private final AccountService accountService;
    private final ProjectViewLoader viewLoader;
    private final UserProfileFactory userProfileFactory;

    @FXML
    private TextField userId, username, profileName, email;

    @FXML
    private Button save, cancel;

    /**
     * Set by initialize or setupUserProfile; save changes and sends this same object, so it must
     * be set before save runs.
     */
    private UserProfile userProfile;

    @Inject
    public ProfileSettingsController(
            ProfileStore profile,
            ProjectViewLoader viewLoader,
            UserProfileFactory userProfileFactory,
            AccountService accountService,
            StageControl stageControl) {
        super(stageControl);
        this.profile = profile;
        this.viewLoader = viewLoader;
        this.userProfileFactory = userProfileFactory;
        this.accountService = accountService;
    }

    public void initialize() {
        userProfile = profile.loadUserProfile();
        accountService.getUserProfile(userProfile,
            result -> {
                if (result.getSuccess()) {
                    userId.setText(userProfile.getUserId());
                    username.setText(userProfile.getUsername());
                    profileName.setText(userProfile.getName());
                    email.setText(userProfile.getEmail());
                } else {
                    showPopUpAlert("Failed", "Could not retrieve user profile from server.", AlertType.ERROR, this::closeWindow);
                }
            },
            e -> showPopUpAlert("Failed", "Could not retrieve user profile from server.", AlertType.ERROR, this::closeWindow)
        );
    }

    @FXML
    public void save() {
        // Validate input from user before applying to user profile and updating server
        if (!validateEmail(email.getText())) {
            // No alert is needed here because validateEmail has already shown one.
            return;
        }

        // Only the name and email are copied back; the user id and username fields are shown but
        // never read.
        userProfile.setName(profileName.getText());
        userProfile.setEmail(email.getText());

        // Success, rejection and communication failure all close the window once their alert is
        // dismissed.
        accountService.updateProfile(userProfile,
            result -> {
                if (result.getSuccess()) {
                    showPopUpAlert("Success", "Profile Updated Successfully.", AlertType.INFORMATION, this::closeWindow);
                } else {
                    showPopUpAlert("Failed", "Failed to Update Profile.", AlertType.ERROR, this::closeWindow);
                }
            },
            e -> showPopUpAlert("Failed", "Failed to Update Profile.", AlertType.ERROR, this::closeWindow)
        );
    }

    @FXML
    public void cancel() {
        closeWindow();
    }

    /**
     * Loads the stored profile if one exists. Otherwise creates and saves a new
     * local profile, without contacting the server, and shows the profile
     * settings modal.
     */
    public void setupUserProfile() {
        boolean profileLoaded = profile.exists();
        if (profileLoaded) {
            userProfile = profile.loadUserProfile();
        } else {
            userProfile = userProfileFactory.createUserProfile();
            // The new profile gets a placeholder name and is saved before the modal opens, so the
            // form's initialize finds it through loadUserProfile.
            userProfile.setName("<enter your name>");
            profile.saveUserProfile(userProfile);
            viewLoader.loadAndShowFxmlModal("/fxml/account/ProfileSettings.fxml");
        }
    }

    /**
     * Package-private, letting code in the same package supply the name field without FXML
     * loading.
     */
    void setProfileNameField(TextField profileName) {
        this.profileName = profileName;
    }

    private void showPopUpAlert(String title, String message, AlertType alertType) {
        getStageControl().showPopUp(title, message, alertType);
    }

    private void showPopUpAlert(String title, String message, AlertType alertType, Runnable onCloseAction) {
        getStageControl().showPopUp(title, message, alertType, onCloseAction);
    }

    /**
     * Same format check as at account creation; a failure is shown with showAlert rather than the
     * pop-up helpers.
     */
    private boolean validateEmail(String emailText) {
        if (AccountService.VALID_EMAIL_PATTERN.matcher(emailText).matches()) {
            return true;
        } else {
            showAlert("Invalid Email", "A valid email address format is required.", AlertType.ERROR);
            return false;
        }
    }

}
