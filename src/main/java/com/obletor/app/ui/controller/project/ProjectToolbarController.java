/*
 * Toolbar actions on the current project. They add mono, stereo and MIDI tracks with default
 * routing and a generated unique name, sync and save the project, and open the take cleanup view.
 * Each handler reads the current project from CurrentProject at click time. Audio tracks go
 * through createAudioTrack, which disarms the existing audio tracks before arming the new one;
 * MIDI tracks are created directly and leave arming alone.
 */
package com.obletor.app.ui.controller.project;

import com.google.inject.Inject;
import com.obletor.app.audio.common.AudioDefaults;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.naming.NamingService;
import com.obletor.app.storage.project.ProjectAutoSave;
import com.obletor.app.ui.controller.tracks.OwnerAudioTracksCleanupController;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.StageViewResource;

import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

/**
 * The project toolbar.
 */
public class ProjectToolbarController {

	@FXML
	private Button addMonoTrack;
	@FXML
	private Button addStereoTrack;
	@FXML
	private Button addMidiTrack;
	@FXML
	private Button cleanUpButton;
	@FXML
	private Button shareAll;
	@FXML
	private ToolBar toolBar;

	private final CurrentProject currentProject;
	private final ProjectViewLoader viewLoader;
	private final AudioDefaults audioDefaults;
	private final ProjectAutoSave projectAutoSave;
	private final NamingService namingService;
	private final LayoutService layoutService;

	/**
	 * Creates the project toolbar panel.
	 *
	 * @param currentProject
	 *            is the current project
	 *
	 * @param viewLoader
	 *            is the project view loader
	 * @param audioDefaults
	 *            provides the default track inputs and outputs
	 * @param projectAutoSave
	 *            is responsible for auto saving
	 * @param namingService
	 *            is used to generate new track names
	 * @param layoutService
	 *            provides the column widths of the layout
	 *
	 */
	@Inject
	public ProjectToolbarController(CurrentProject currentProject,
			ProjectViewLoader viewLoader,
			AudioDefaults audioDefaults,
			ProjectAutoSave projectAutoSave,
			NamingService namingService,
			LayoutService layoutService) {
		this.currentProject = currentProject;
		this.viewLoader = viewLoader;
		this.audioDefaults = audioDefaults;
		this.projectAutoSave = projectAutoSave;
		this.namingService = namingService;
		this.layoutService = layoutService;
	}

	@FXML
	private void initialize() {
		// The minimum width is the sum of the second and third columns' preferred widths and
		// follows them as they change; for example, 300 and 500 give 800.
		toolBar.minWidthProperty().bind(Bindings.add(
				layoutService.columnTwoPrefWidth(),
				layoutService.columnThreePrefWidth()));
	}

	@FXML
	public void addMonoTrack() {
		String name = namingService.generateUniqueTrackName();
		// One default input plus a left and right output pair are taken from AudioDefaults, using
		// the key string "1/2" with indexes 0 and 1.
		String monoInput = audioDefaults.getDefaultInput("1/2", 0);
		String leftOutput = audioDefaults.getDefaultOutput("1/2", 0);
		String rightOutput = audioDefaults.getDefaultOutput("1/2", 1);
		createAudioTrack(name, List.of(monoInput), Arrays.asList(leftOutput, rightOutput));
	}

	@FXML
	public void addStereoTrack() {
		String name = namingService.generateUniqueTrackName();
		// Stereo uses the "2/2" key for both inputs and outputs, giving two inputs and two outputs
		// at indexes 0 and 1.
		String leftInput = audioDefaults.getDefaultInput("2/2", 0);
		String rightInput = audioDefaults.getDefaultInput("2/2", 1);
		String leftOutput = audioDefaults.getDefaultOutput("2/2", 0);
		String rightOutput = audioDefaults.getDefaultOutput("2/2", 1);
		createAudioTrack(name,
				Arrays.asList(leftInput, rightInput),
				Arrays.asList(leftOutput, rightOutput));
	}

	@FXML
	public void addMidiTrack() {
		String name = namingService.generateUniqueTrackName();
		// Only outputs are looked up and passed on, using the "2/2" key.
		String leftOutput = audioDefaults.getDefaultOutput("2/2", 0);
		String rightOutput = audioDefaults.getDefaultOutput("2/2", 1);

		// Unlike createAudioTrack, this path neither disarms nor arms any track.
		AudioProject audioProject = currentProject.getCurrentProject();
		OwnerTracks tracks = audioProject.getOwnerTracks();
		tracks.createMidiTrack(name, Arrays.asList(leftOutput, rightOutput));
	}

	@FXML
	public void shareAll() {
		AudioProject audioProject = currentProject.getCurrentProject();
		// Passes only the project id; whether anything is actually synced or saved is left to
		// syncAndSaveIfRequired.
		projectAutoSave.syncAndSaveIfRequired(audioProject.getProjectId());
	}

	@FXML
	public void cleanUpTakes() {
		AudioProject audioProject = currentProject.getCurrentProject();
		// Loaded for the project that is current when the button is clicked.
		StageViewResource<BorderPane, OwnerAudioTracksCleanupController> view =
				viewLoader.loadProjectCleanupView(audioProject);
		view.showAndWait();
	}

	private void createAudioTrack(String name,
			List<String> trackInputs,
			List<String> trackOutputs) {
		AudioProject audioProject = currentProject.getCurrentProject();
		OwnerTracks tracks = audioProject.getOwnerTracks();
		// Existing audio tracks are disarmed before the new track is created, so the new track
		// ends up armed. Reversing the order would also disarm the new track, since it would then
		// be in the list being disarmed.
		tracks.getAudioTracks().forEach(t -> t.setArmed(false));
		OwnerAudioTrack track = tracks.createAudioTrack(name, trackInputs, trackOutputs);
		track.setArmed(true);
	}

}
