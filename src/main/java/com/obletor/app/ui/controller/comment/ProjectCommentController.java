/*
 * Shared base for a comment card: it fills in the comment text, the author's name and the local
 * date-time. It tags the root pane with the comment id as its node id and the comment itself as
 * user data. TakeCommentsController relies on both tags: it finds cards with "#" plus the id, and
 * sorts them by the user data's timestamp.
 */
package com.obletor.app.ui.controller.comment;

import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.comment.ProjectComment;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.core.util.DateTimeUtil;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

abstract class ProjectCommentController {
	
	@FXML
	private Pane root;
	@FXML
	private Text commentText;
	@FXML
	private Label from;
	@FXML
	private Label date;
	
	private final ProfileControl profileControl;
	private final MusicianService musicianService;
	
	protected ProjectCommentController(ProfileControl profileControl, MusicianService musicianService) {
		this.profileControl = profileControl;
		this.musicianService = musicianService;
	}
	
	public void setProjectComment(ProjectComment projectComment) {
		commentText.setText(projectComment.getText());
		from.setText(this.getCommentProfileName(projectComment));
		date.setText(DateTimeUtil.getLocalDateTime(projectComment.getTimestamp()));
		
		// The node id is what removal lookups search for, and the user data is what sorting reads.
		root.setId(projectComment.getId());
		root.setUserData(projectComment);
	}
	
	/**
	 * When the comment's owner id equals the current user's id, the name comes from the profile.
	 * Any other owner's name comes from MusicianService.
	 */
	private String getCommentProfileName(ProjectComment projectComment) {
		String profileName;
		String commentOwnerId = projectComment.getOwnerId();
		String currentUserId = profileControl.getCurrentUserId();
		if (currentUserId.equals(commentOwnerId)) {
			profileName = profileControl.getCurrentProfileName();
		} else {
			Musician musician = musicianService.getMusician(commentOwnerId);
			profileName = musician.getName();
		}
		return profileName;
	}
	
}
