/*
 * Controls the view of a remote musician's audio track, reusing the shared audio track controller
 * with the remote track, part and take types. Its one extra action opens the edit view for the
 * track held by the base class.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

import javafx.fxml.FXML;

public class RemoteAudioTrackController
		extends AbstractAudioTrackController<RemoteAudioTrack, RemoteAudioTrackPart, RemoteAudioTake> {

	@Inject
	public RemoteAudioTrackController(CurrentProject currentProject, ProjectViewLoader viewLoader,
			JavaFxRunner javaFxRunner) {
		super(currentProject, viewLoader, javaFxRunner);
	}

	@FXML
	public void editTrack() {
		viewLoader.loadEditView(track);
	}
}
