/*
 * Asks the user to confirm adding a musician to the current project. setMusician must run first:
 * it records the musician and the project that is current at that moment, and writes the
 * confirmation text. The invite button then passes that same pair to Inviter and closes the
 * window, while cancel only closes it.
 */
package com.obletor.app.ui.controller.project;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.messaging.project.Inviter;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.musician.Musician;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

/**
 * The project invite controller.
 */
public class ProjectInviteController extends StageController {

	private final CurrentProject currentProject;
	private final Inviter inviter;
	@FXML
	private Text message;
	@FXML
	private Button invite;
	@FXML
	private Button cancel;

	/**
	 * Both stay null until setMusician runs, and inviteMusician passes them on as they are.
	 */
	private Musician musician;
	private AudioProject audioProject;

	/**
	 * Creates an instance of {@code ProjectInviteController}.
	 *
	 * @param currentProject
	 *            is the current project
	 * @param inviter
	 *            invites the musician to the current project
	 * @param stageControl
	 *            is for controlling the stage
	 */
	@Inject
	public ProjectInviteController(CurrentProject currentProject, Inviter inviter,
			StageControl stageControl) {
		super(stageControl);
		this.currentProject = currentProject;
		this.inviter = inviter;
	}

	@FXML
	private void inviteMusician() {
		this.inviter.inviteMusicianToProject(audioProject, musician);
		closeWindow();
	}

	@FXML
	private void cancelInvite() {
		closeWindow();
	}

	public void setMusician(Musician musician) {
		this.musician = musician;
		// The project is captured here rather than at invite time, so the invite targets the
		// project named in the message even if the current project changes in between.
		this.audioProject = currentProject.getCurrentProject();
		String musicianName = musician.getName();
		String projectName = audioProject.getProjectInfo().getName();
		message.setText(
				String.format("Sending this invite will add '%s' to project '%s'.  "
						+ "This action cannot be undone.", musicianName, projectName));
	}

}
