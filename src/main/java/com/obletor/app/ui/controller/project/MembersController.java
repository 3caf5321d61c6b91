package com.obletor.app.ui.controller.project;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;

import javafx.fxml.FXML;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * The project members controller.
 */
@Singleton
public class MembersController {

	@FXML
	private VBox membersView;
	private final ProjectControl projectControl;
	private final ProjectViewLoader viewLoader;

	/**
	 * Creates an instance of {@code MembersController}.
	 *
	 * @param projectControl
	 *            is the current project control
	 * @param viewLoader
	 *            is for loading the view
	 */
	@Inject
	public MembersController(ProjectControl projectControl,
			ProjectViewLoader viewLoader) {
		this.projectControl = projectControl;
		this.viewLoader = viewLoader;
	}

	/**
	 * Initializes the panel.
	 */
	public void initialize() {
		// Each project change replaces the panel content. Old children are cleared first, so at
		// most one members view is shown, and the panel stays empty when no project is current.
		this.projectControl
		.addProjectChangeListener((oldProject, newProject) -> {
			membersView.getChildren().clear();
			newProject.ifPresent(project -> {
				// A fresh members view is loaded for every project change; none is reused.
				ViewResource<BorderPane, ProjectMembersController> view =
						viewLoader.loadProject(project);
				membersView.getChildren().add(view.getRoot());
			});
		});
	}

}
