/*
 * Lists the owner's audio and MIDI tracks in one vertical box. The title bar's minimum width is
 * kept at the sum of layout columns two and three plus fixed spacing. setOwnerTracks creates one
 * view handler per track kind, each loading track views through the project view loader. It adds
 * the tracks that are not archived and watches every track's archived flag. Last, it registers
 * both handlers with the track collection so that later list changes reach the box.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.ui.controller.common.PositionedEntityViewHandler;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class OwnerTracksController {
	/**
	 * Fixed padding added to the two column widths; columns of 300 and 500 give a title bar
	 * minimum width of 838.
	 */
	private static final double EXTRA_SPACING = 38;
	// ---FXML---
	@FXML
	private VBox ownerTracksVBox;
	
	@FXML
	private Button cleanUpButton;
	@FXML
	private Button shareAll;
	
	@FXML
	private HBox titleBar;
	
	// ---Tracks---
	private PositionedEntityViewHandler<OwnerAudioTrack> audioTracksViewHandler;
	private PositionedEntityViewHandler<OwnerMidiTrack> midiTracksViewHandler;

	// ---Injected---
	private final ProjectViewLoader viewLoader;
	private final LayoutService layoutService;
	
	@Inject
	public OwnerTracksController(ProjectViewLoader viewLoader, LayoutService layoutService) {
		this.viewLoader = viewLoader;
		this.layoutService = layoutService;
	}

	@FXML
	public void initialize() {
		DoubleBinding dynamicWidth = Bindings.add(EXTRA_SPACING,
				Bindings.add(layoutService.columnTwoPrefWidth(), layoutService.columnThreePrefWidth()));
		
		titleBar.minWidthProperty().bind(dynamicWidth);
	}
	
	// ---Entry---
	public void setOwnerTracks(OwnerTracks ownerTracks) {
		// Both handlers insert into the same VBox, so audio and MIDI track views share one list.
		audioTracksViewHandler = new PositionedEntityViewHandler<OwnerAudioTrack>(ownerTracksVBox,
				track -> viewLoader.loadView(track));
		midiTracksViewHandler = new PositionedEntityViewHandler<OwnerMidiTrack>(ownerTracksVBox,
				track -> viewLoader.loadView(track));

		// Archived tracks are not added, but every track still gets an archived listener, so later
		// changes to the flag are observed either way.
		for (OwnerAudioTrack ownerAudioTrack : ownerTracks.getAudioTracks()) {
			if (!ownerAudioTrack.isArchived()) {
				audioTracksViewHandler.add(ownerAudioTrack);
			}
			audioTracksViewHandler.setupArchivedListener(ownerAudioTrack);
		}
		for (OwnerMidiTrack ownerMidiTrack : ownerTracks.getMidiTracks()) {
			if (!ownerMidiTrack.isArchived()) {
				midiTracksViewHandler.add(ownerMidiTrack);
			}
			midiTracksViewHandler.setupArchivedListener(ownerMidiTrack);
		}

		// Set up view change listeners
		ownerTracks.addAudioTracksViewListener(audioTracksViewHandler);
		ownerTracks.addMidiTracksViewListener(midiTracksViewHandler);
	}
}
