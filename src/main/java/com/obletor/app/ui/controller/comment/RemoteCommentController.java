/*
 * Comment card for a comment from another user, with no actions beyond the shared display.
 */
package com.obletor.app.ui.controller.comment;

import com.google.inject.Inject;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.comment.RemoteComment;
import com.obletor.app.musician.MusicianService;

public class RemoteCommentController extends ProjectCommentController {

	@Inject
	public RemoteCommentController(ProfileControl profileControl, MusicianService musicianService) {
		super(profileControl, musicianService);
	}

	/**
	 * This overload only narrows the accepted type to RemoteComment and delegates to the base
	 * method.
	 */
	public void setProjectComment(RemoteComment projectComment) {
		super.setProjectComment(projectComment);
	}
	
}
