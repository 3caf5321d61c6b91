/*
 * Drives one connection-request card: it shows who sent the request and lets the user accept or
 * decline it through MusicianService. The StageControl must be set before either button is used,
 * because both outcomes report through its pop-ups. Success closes that window, while a failure
 * only shows an error, so the user can try again.
 */
package com.obletor.app.ui.controller.connections;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.account.UserPublicProfileDto;
import com.obletor.core.dto.message.ConnectInviteDto;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

public class ConnectInviteController {

    @FXML
    private Text messageText;

    @FXML
    private Button acceptButton;

    @FXML
    private Button declineButton;

    private final MusicianService musicianService;

    private ConnectInviteDto connectInvite;
    private StageControl stageControl;

    @Inject
    public ConnectInviteController(Injector injector) {
        this.musicianService = injector.getInstance(MusicianService.class);
    }

    /**
     * Must run after FXML loading, because it writes into messageText. The invite is stored for
     * the later accept or decline call.
     */
    public void setConnectInvite(ConnectInviteDto connectInvite) {
        UserPublicProfileDto from = connectInvite.getFrom();
        String profileName = from.getName();
        String username = from.getUsername();
        String message = String.format("%s (username: %s) has sent you a connect request.",
                profileName, username);
        messageText.setText(message);

        this.connectInvite = connectInvite;
    }

    public void setStageControl(StageControl stageControl) {
        this.stageControl = stageControl;
    }

    @FXML
    public void accept() {
        // The first callback receives the server response and the second receives an error. A
        // response with success false is reported as a bad request, while the error path means the
        // host could not be reached.
        musicianService.acceptConnectInvite(connectInvite, r -> {
            if (r.getSuccess()) {
                handleSuccess("Accepted Connection");
            } else {
                handleError("Failed due to bad request.");
            }
        }, e -> {
            handleError("Failed to contact host");
        });
    }

    private void handleSuccess(String message) {
        stageControl.showPopUp("Success", message, Alert.AlertType.INFORMATION);
        stageControl.closeWindow();
    }

    @FXML
    public void decline() {
        musicianService.declineConnectInvite(connectInvite, r -> {
            if (r.getSuccess()) {
                handleSuccess("Invite Declined");
            } else {
                handleError("Failed due to bad request.");
            }
        }, e -> {
            handleError("Failed to contact host");
        });
    }

    private void handleError(String message) {
        stageControl.showPopUp("Error", message, Alert.AlertType.ERROR);
    }
}
