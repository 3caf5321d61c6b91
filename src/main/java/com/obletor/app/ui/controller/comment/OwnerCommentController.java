/*
 * Comment card for one of the user's own comments, adding delete to the shared card.
 * setProjectComment keeps a typed reference so that deleteComment can remove the comment by its id
 * from the current project's owner comments.
 */
package com.obletor.app.ui.controller.comment;

import com.google.inject.Inject;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.comment.OwnerComment;
import com.obletor.app.model.comment.OwnerComments;
import com.obletor.app.model.comment.ProjectComments;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.musician.MusicianService;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class OwnerCommentController extends ProjectCommentController {
	
	private final CurrentProject currentProject;
	@FXML
	private Button delete;
	private OwnerComment projectComment;
	
	@Inject
	public OwnerCommentController(ProfileControl profileControl, CurrentProject currentProject, MusicianService musicianService) {
		super(profileControl, musicianService);
		this.currentProject = currentProject;
	}

	/**
	 * super fills the text, author, date, root id and user data before the typed reference is
	 * stored. It must be called before deleteComment.
	 */
	public void setProjectComment(OwnerComment projectComment) {
		super.setProjectComment(projectComment);
		this.projectComment = projectComment;
	}

	/**
	 * The project is looked up when delete is pressed, not when the card is built.
	 */
	public void deleteComment() {
		AudioProject currentProject = this.currentProject.getCurrentProject();
		ProjectComments projectComments = currentProject.getProjectComments();
		OwnerComments ownerComments = projectComments.getOwnerComments();
		ownerComments.removeComment(projectComment.getId());
	}
	
}
