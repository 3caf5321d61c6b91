/*
 * Fills one project's members pane with a row for each project member. setProject stores the
 * project and hands its observable member map to PaneBinder together with loadProjectMemberView.
 * loadProjectMemberView loads a member row through ProjectViewLoader and returns its root node.
 * The invite button opens the project invite view for the stored project, so setProject must have
 * run first.
 */
package com.obletor.app.ui.controller.project;

import com.google.inject.Inject;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.ui.util.PaneBinder;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;

import javafx.collections.ObservableMap;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * The project members controller.
 */
public class ProjectMembersController {

	@FXML
	private VBox projectMembers;

	@FXML
	private BorderPane membersView;

	@FXML
	private Button inviteMember;

	private final ProjectViewLoader viewLoader;
	/**
	 * Set by setProject; before that it is null, and inviteMembers would pass null to the loader.
	 */
	private AudioProject audioProject;

	/**
	 * Creates an instance of {@code ProjectMembersController}.
	 *
	 * @param projectViewLoader
	 *           is the view loader
	 *
	 */
	@Inject
	public ProjectMembersController(ProjectViewLoader projectViewLoader) {
		this.viewLoader = projectViewLoader;
	}

	/**
	 * Sets the audio project.
	 *
	 * @param audioProject
	 *            is the project
	 */
	public void setProject(AudioProject audioProject) {
		this.audioProject = audioProject;
		ObservableMap<String, ProjectMember> memberMap = audioProject.getProjectMembers().members();
		PaneBinder
		.bindPane(projectMembers)
		.toObservable(memberMap)
		.withViewLoader(this::loadProjectMemberView)
		.bind();
	}

	@FXML
	public void inviteMembers() {
		viewLoader.loadProjectInviteView(audioProject);
	}

	private Node loadProjectMemberView(ProjectMember projectMember) {
		ViewResource<BorderPane, ProjectMemberController> viewResource =
				this.viewLoader.loadProjectMemberView(projectMember);
		// Only the root node is returned; the row's controller in the resource is not kept here.
		return viewResource.getRoot();
	}

}
