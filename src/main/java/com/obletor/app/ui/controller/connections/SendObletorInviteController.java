/*
 * Shows a ready-made invitation message built from the stored user profile and lets the user copy
 * it. The message is formatted from the profile's name and username each time it is needed: once
 * on initialize to fill the text node, and again on copy. A copy therefore reflects the profile as
 * loaded at that moment. Copying briefly switches the button to a disabled "Copied" state and
 * schedules its restore.
 */
package com.obletor.app.ui.controller.connections;

import com.google.inject.Inject;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.app.util.ClipboardUtil;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.ClipboardContent;
import javafx.scene.text.Text;

public class SendObletorInviteController extends StageController {

  private final ProfileStore profileStore;
  private final ClipboardUtil clipboardUtil;
  private final JavaFxRunner javaFxRunner;

  @FXML private Text instructions;
  @FXML private Button copy;
  @FXML private Button close;

  @Inject
  public SendObletorInviteController(
      ProfileStore profileStore,
      ClipboardUtil clipboardUtil,
      JavaFxRunner javaFxRunner,
      StageControl stageControl) {
    super(stageControl);
    this.profileStore = profileStore;
    this.clipboardUtil = clipboardUtil;
    this.javaFxRunner = javaFxRunner;
  }

  @FXML
  public void initialize() {
    String text = createInstructions();
    instructions.setText(text);
  }

  public void copy() {
    String instructions = createInstructions();

    ClipboardContent clipboardContent = new ClipboardContent();
    clipboardContent.putString(instructions);
    clipboardUtil.setContent(clipboardContent);

    // Disabling the button while it reads "Copied" blocks repeat clicks until runLater restores
    // the label and re-enables it after the 2000 delay.
    updateCopyButton("Copied", true);
    javaFxRunner.runLater(() -> updateCopyButton("Copy Text", false), 2000);
  }

  private void updateCopyButton(String text, boolean disable) {
    copy.setText(text);
    copy.setDisable(disable);
  }

  private String createInstructions() {
    UserProfile userProfile = profileStore.loadUserProfile();
    String profileName = userProfile.getName();
    String username = userProfile.getUsername();

    // The first %s takes the profile name and the second takes the username the recipient should
    // send a request to. %n yields the platform line separator, so the blank lines match the
    // operating system.
    String instructions =
        String.format(
            "%s has invited you to connect on Obletor. You can connect by following these instructions:%n%n"
                + " - If you haven't already, you can get the free version at https://www.downloads.example/free-version.html.%n"
                + " - Open 'Connect Requests' from 'Connections' within Obletor.%n"
                + " - Use 'Send Connect Request' to invite '%s' to connect.",
            profileName, username);
    return instructions;
  }

  public void close() {
    closeWindow();
  }
}
