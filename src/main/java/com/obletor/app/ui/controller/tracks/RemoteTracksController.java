/*
 * Shows one remote musician's tracks under a title built from the musician's name, which is looked
 * up by the collection's owner id. setRemoteTracks builds one view handler for audio tracks and
 * one for MIDI tracks, both adding into the same vertical box. It places the tracks that are not
 * archived, then registers both handlers for later track list changes. The two loadRemoteTrack
 * overloads are chosen by each handler's element type when passed as method references.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.controller.common.PositionedEntityViewHandler;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.track.RemoteAudioTrackView;
import com.obletor.app.ui.view.track.RemoteMidiTrackView;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class RemoteTracksController {
	// ---Injected---
	private final ProjectViewLoader viewLoader;
	private final MusicianService musicianService;

	@FXML
	private VBox remoteTracksVBox;

	@FXML
	private Label title;
	@FXML
	private Label status;

	@Inject
	public RemoteTracksController(Injector injector) {
		this.viewLoader = injector.getInstance(ProjectViewLoader.class);
		this.musicianService = injector.getInstance(MusicianService.class);
	}

	public void setRemoteTracks(RemoteTracks remoteTracks) {
		Musician musician = musicianService.getMusician(remoteTracks.getOwnerId());
		title.setText(musician.getName() + " Tracks");

		// ---Load the tracks View---
		PositionedEntityViewHandler<RemoteAudioTrack> audioTracksViewHandler =
				new PositionedEntityViewHandler<RemoteAudioTrack>(remoteTracksVBox,
						this::loadRemoteTrack);
		PositionedEntityViewHandler<RemoteMidiTrack> midiTracksViewHandler =
				new PositionedEntityViewHandler<RemoteMidiTrack>(remoteTracksVBox,
						this::loadRemoteTrack);

		// setupTracks is generic over the track type, so one loop serves both lists, each with its
		// own handler.
		setupTracks(remoteTracks.getAudioTracks(), audioTracksViewHandler);
		setupTracks(remoteTracks.getMidiTracks(), midiTracksViewHandler);

		// Set up view change listeners
		remoteTracks.addAudioTracksViewListener(audioTracksViewHandler);
		remoteTracks.addMidiTracksViewListener(midiTracksViewHandler);
	}

	private RemoteAudioTrackView loadRemoteTrack(RemoteAudioTrack track) {
		return viewLoader.loadView(track);
	}

	private RemoteMidiTrackView loadRemoteTrack(RemoteMidiTrack track) {
		return viewLoader.loadView(track);
	}

	private <T extends Track<?, ?>> void setupTracks(List<T> tracks,
			PositionedEntityViewHandler<T> viewHandler) {
		// Archived tracks stay out of the box, but every track gets an archived listener, so later
		// changes to the flag are still observed.
		for (T remoteAudioTrack : tracks) {
			if (!remoteAudioTrack.isArchived()) {
				viewHandler.add(remoteAudioTrack);
			}
			viewHandler.setupArchivedListener(remoteAudioTrack);
		}
	}
}
