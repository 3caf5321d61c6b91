/*
 * Backs the send-connect-request dialog: the send button hands the typed username to the inherited
 * request logic, and cancel closes the window.
 */
package com.obletor.app.ui.controller.connections;

import com.google.inject.Inject;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.controller.project.AbstractConnectRequestController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

public class SendConnectRequestController extends AbstractConnectRequestController {

  @FXML private Button cancel;
  @FXML private Button send;
  @FXML private TextField username;

  @Inject
  public SendConnectRequestController(
      MusicianService musicianService, JavaFxRunner javaFxRunner, StageControl stageControl) {
    super(musicianService, javaFxRunner, stageControl);
  }

  @FXML
  public void send() {
    // No check or trimming happens here; the text is passed on exactly as typed.
    String usernameText = username.getText();
    sendConnectRequest(usernameText);
  }

  @FXML
  public void cancel() {
    // Closes the window without sending anything.
    closeWindow();
  }
}
