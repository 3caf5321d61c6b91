/*
 * Controls the view of a remote musician's MIDI track on top of the shared MIDI track controller
 * and adds an action that opens the track's edit view. It keeps its own reference to the track,
 * set together with the base class's reference, and getTrack returns that reference.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

import javafx.fxml.FXML;

public class RemoteMidiTrackController
		extends AbstractMidiTrackController<RemoteMidiTrack, RemoteMidiTrackPart, RemoteMidiTake> {
	private RemoteMidiTrack track;
	
	@Inject
	public RemoteMidiTrackController(CurrentProject currentProject, ProjectViewLoader viewLoader,
			JavaFxRunner javaFxRunner) {
		super(currentProject, viewLoader, javaFxRunner);
	}

    /**
     * Must be called before editTrack or getTrack, since until then the local track field is null.
     */
    public void setRemoteAudioTrack(RemoteMidiTrack track) {
        super.setTrack(track);
        this.track = track;
    }
	
	@FXML
	public void editTrack() {
		viewLoader.loadEditView(track);
	}

	@Override
	public RemoteMidiTrack getTrack() {
		return track;
	}
}
