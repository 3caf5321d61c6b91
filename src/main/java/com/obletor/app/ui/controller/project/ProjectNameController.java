/*
 * Shows the current project's name in a text field that stays two-way bound to the project info
 * and is editable only by the project owner. initialize binds whichever project is current and
 * registers a change listener. On a change, that listener unbinds and clears the field for the old
 * project, then binds it to the new one.
 */
package com.obletor.app.ui.controller.project;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectInfo;

import java.util.Optional;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

/**
 * Controller for the project name panel.
 *
 */
@Singleton
public class ProjectNameController {

	@FXML
	private TextField projectName;

	private final ProjectControl projectControl;
	private final ProfileControl profileControl;

	/**
	 * Creates an instance of {@code ProjectNameController}.
	 *
	 * @param projectControl
	 *            is the current project
	 * @param profileControl
	 *            is the profile control
	 *
	 */
	@Inject
	public ProjectNameController(ProjectControl projectControl,
			ProfileControl profileControl) {
		this.projectControl = projectControl;
		this.profileControl = profileControl;
	}

	@FXML
	public void initialize() {
		projectControl
		.addProjectChangeListener((oldProject, newProject) -> {
			oldProject.ifPresent(p -> clearName(p));
			newProject.ifPresent(p -> bindName(p));
		});
		Optional<AudioProject> project = projectControl.getCurrentProjectOptionally();
		project.ifPresent(p -> bindName(p));
	}

	private void clearName(AudioProject project) {
		ProjectInfo projectInfo = project.getProjectInfo();
		// Unbinding must come before clear; otherwise the cleared text would flow back through the
		// two-way binding and blank the old project's name.
		projectName.textProperty().unbindBidirectional(projectInfo.nameProperty());
		projectName.clear();
		projectName.setEditable(false);
	}

	private void bindName(AudioProject project) {
		ProjectInfo projectInfo = project.getProjectInfo();
		// bindBidirectional first copies the project name into the field, then carries edits both
		// ways.
		projectName.textProperty().bindBidirectional(projectInfo.nameProperty());
		// The field is editable only when the owner id equals the current user's id; otherwise the
		// name is read-only.
		projectName.setEditable(
				projectInfo.getOwnerId().equals(profileControl.getCurrentUserId()));
	}

}
