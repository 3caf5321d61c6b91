/*
 * Sends a musician connect request for a username through MusicianService and turns the reply into
 * feedback on the window handled by the stage control. Subclasses call sendConnectRequest. A
 * success result shows an information pop-up and then closes the window after a delay. A rejected
 * result or a failed call shows an error pop-up and leaves the window open.
 */
package com.obletor.app.ui.controller.project;

import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.netcomm.msg.dto.connect.UserConnectRequestResultDto;

import javafx.scene.control.Alert;

public class AbstractConnectRequestController extends StageController {

	private final MusicianService musicianService;
	private final JavaFxRunner javaFxRunner;

	public AbstractConnectRequestController(MusicianService musicianService,
			JavaFxRunner javaFxRunner, StageControl stageControl) {
		super(stageControl);
		this.musicianService = musicianService;
		this.javaFxRunner = javaFxRunner;
	}

	protected void sendConnectRequest(String username) {
		musicianService.sendConnectRequest(username,
				result -> handleSendConnectResult(result),
				exception -> handleSendConnectError());
	}

	private void handleSendConnectError() {
		getStageControl().showPopUp(
				"Failed to Send Invite",
				"Could not reach Corvane host.",
				Alert.AlertType.ERROR);
	}

	private void handleSendConnectResult(UserConnectRequestResultDto result) {
		if (result.getSuccess()) {
			getStageControl().showPopUp("Success", "Invite Sent", Alert.AlertType.INFORMATION);
			// The close is not done at once; it is scheduled through JavaFxRunner with a delay of
			// 2000, so it runs after the success pop-up has been shown.
			javaFxRunner.runLater(() -> getStageControl().closeWindow(), 2000);
		} else {
			getStageControl().showPopUp(
					"Failed to Send Invite",
					"Invalid Request",
					Alert.AlertType.ERROR);
		}
	}

}
