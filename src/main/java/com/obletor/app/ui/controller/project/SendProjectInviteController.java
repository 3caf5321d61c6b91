/*
 * Lists the musicians not yet in a given project and hands a chosen one to the project invite
 * view. setAudioProject fills connectedMusicians with one row per non-member. Clicking a row
 * closes this window and loads the invite view for that musician through SystemViewLoader. The
 * cancel button only closes the window.
 */
package com.obletor.app.ui.controller.project;

import com.google.inject.Inject;
import com.obletor.app.messaging.project.Inviter;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.loader.StageViewResource;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.util.StageControl;

import java.util.Set;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class SendProjectInviteController extends StageController {

	private final MusicianService musicianService;
	private final SystemViewLoader viewLoader;
	private final Inviter inviter;
	
	@FXML
	private ScrollPane musiciansScrollPane;
	
	@FXML
	private VBox connectedMusicians;
	
	@FXML
	private Label message;
	
	@FXML
	private Button invite;
	
	@FXML
	private Button cancel;
	
	private Musician musician;
	private AudioProject audioProject;
	
	@Inject
	public SendProjectInviteController(MusicianService musicianService, 
									   SystemViewLoader viewLoader,
									   Inviter inviter,
									   StageControl stageControl) {
		
		super(stageControl);
		this.viewLoader = viewLoader;
		this.musicianService = musicianService;
		this.inviter = inviter;
	}

	/**
	 * Members are matched by id, so a musician whose id appears in the project's member list gets
	 * no row. Each call appends rows without clearing the existing ones.
	 */
	public void setAudioProject(AudioProject audioProject) {
		this.audioProject = audioProject;
		Set<String> memberIds = audioProject.getProjectMembers().getMembers().stream().map(m -> m.getId()).collect(Collectors.toSet());
		musicianService.listMusicians()
					   .stream()
					   .filter(m -> !memberIds.contains(m.getId()))
					   .forEach(m -> addMusicianToList(m));
	}
	
	@FXML
	private void inviteMusician() {
		if (musician != null) {
			inviter.inviteMusicianToProject(audioProject, musician);
		}
		closeWindow();
	}
	
	@FXML
	private void cancelInvite() {
		closeWindow();
	}
	
	private void addMusicianToList(Musician musician) {
		
		// Each row is a loaded list-item view; only its root node is kept and wired to the click.
		ViewResource<BorderPane, MusicianListItemController> musicianListItem = viewLoader.loadMusicianListItem(musician);
		BorderPane root = musicianListItem.getRoot();
		root.setOnMouseClicked(e -> inviteMusician(musician));
		
		connectedMusicians.getChildren().add(root);
	}
	
	/**
	 * Closes this window before loading the invite view, so the click swaps one window for the
	 * other without calling the Inviter.
	 */
	private StageViewResource<BorderPane, ProjectInviteController> inviteMusician(Musician musician) {
		closeWindow();
		return viewLoader.loadProjectInviteView(musician);
	}
	
}
