/*
 * Confirm dialog for sending a connect request to one musician by username. setUsername stores the
 * name and shows it in the message. send hands the stored name to the inherited
 * sendConnectRequest, which reports the result and closes the window on success; cancel closes the
 * window directly.
 */
package com.obletor.app.ui.controller.project;

import com.google.inject.Inject;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

/**
 * Controller for project member connection request.
 */
public class ProjectMemberConnectRequestController
extends AbstractConnectRequestController {

	@FXML
	private Text message;
	@FXML
	private Button send;
	@FXML
	private Button cancel;

	/**
	 * Null until setUsername runs; send passes whatever is stored here.
	 */
	private String username;

	@Inject
	public ProjectMemberConnectRequestController(
			MusicianService musicianService,
			JavaFxRunner javaFxRunner,
			StageControl stageControl) {
		super(musicianService, javaFxRunner, stageControl);
	}

	public void setUsername(String username) {
		this.username = username;
		message.setText(String.format("Send musician connect request to '%s'",
				username));
	}

	@FXML
	public void send() {
		sendConnectRequest(username);
	}

	@FXML
	public void cancel() {
		closeWindow();
	}

}
