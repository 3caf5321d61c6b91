/*
 * Shows the projects saved in the configured projects directory, except the one already open, and
 * switches to the one the user clicks. initialize builds the list through refreshSearchList, which
 * adds one summary view per project. A click marks the row selected and queues loadProject.
 * loadProject stores and clears the current project, then opens, sets up and activates the chosen
 * one before the window closes.
 */
package com.obletor.app.ui.controller.projects;

import com.google.inject.Inject;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectAutoSave;
import com.obletor.app.storage.project.ProjectChannelsSetupVisitor;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.util.StageControl;

import java.nio.file.Paths;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class OpenProjectController extends StageController {

	@FXML
	private Label title;
	
	@FXML
	private VBox searchResults;
	
	@FXML
	private Button cancel;
	
	private final ProjectViewLoader viewLoader;
	private final ProjectStore projectStore;
	private final ProjectControl projectControl;
	private final ProjectChannelsSetupVisitor projectChannelsSetupVisitor;
	private final PreferencesStore preferencesStore;
	private final ProjectLoader projectLoader;
	private final ProjectAutoSave projectAutoSave;
	private final JavaFxRunner javaFxRunner;
	
	@Inject
	public OpenProjectController(ProjectViewLoader viewLoader, 
								 ProjectStore projectStore,
								 ProjectControl projectControl,
								 ProjectChannelsSetupVisitor projectChannelsSetupVisitor,
								 PreferencesStore preferencesStore,
								 ProjectLoader projectLoader,
								 ProjectAutoSave projectAutoSave,
								 StageControl stageControl,
								 JavaFxRunner javaFxRunner) {
	
		super(stageControl);
		this.viewLoader = viewLoader;
		this.projectStore = projectStore;
		this.projectControl = projectControl;
		this.projectChannelsSetupVisitor = projectChannelsSetupVisitor;
		this.preferencesStore = preferencesStore;
		this.projectLoader = projectLoader;
		this.projectAutoSave = projectAutoSave;
		this.javaFxRunner = javaFxRunner;
	}
	
	public void initialize() {
		refreshSearchList();
	}
	
	@FXML
	public void cancel() {
		closeWindow();
	}
	
	private void refreshSearchList() {
		
		// The store is pointed at the directory from preferences on every refresh, so listProjects
		// reads the currently configured location.
		projectStore.setLocation(Paths.get(preferencesStore.getProjectsDirectory()));
		
		List<ProjectInfo> projects = projectStore.listProjects();
		
		String currentProjectId = projectControl.getCurrentProjectId();
		
		for (ProjectInfo projectInfo : projects) {
			// Skips the project whose id equals the current project id. With a null current id,
			// equals returns false, so every project is listed.
			if (!projectInfo.getId().equals(currentProjectId)) {
				loadProjectSummaryView(projectInfo);
			}
		}
	}
	
	private void loadProjectSummaryView(ProjectInfo projectInfo) {
		
		ViewResource<BorderPane, ProjectSummaryController> view = viewLoader.loadProjectSummaryView(projectInfo);
		ProjectSummaryController controller = view.getController();
		BorderPane root = view.getRoot();
		
		// The style change is applied at once, while loading and closing are passed to
		// javaFxRunner.runLater rather than run inside the click handler. p is the ProjectInfo the
		// summary controller was given.
		controller.setOnClickHandler((e, p) -> { 
			root.getStyleClass().add("selected");
			javaFxRunner.runLater(() -> {
				loadProject(p);
				closeWindow();
			});
		});
		
		searchResults.getChildren().add(root);
	}
	
	private void loadProject(ProjectInfo projectInfo) {
		unloadCurrentProject();
		loadSelectedProject(projectInfo);
	}
	
	/**
	 * Channels are set up through the visitor before setCurrentProject, so the project is already
	 * set up when it becomes current. The id is then saved as the last opened project and handed
	 * to projectAutoSave.
	 */
	private void loadSelectedProject(ProjectInfo projectInfo) {
		
		String projectId = projectInfo.getProjectId();
		
		AudioProject audioProject = projectStore.openProjectById(projectId);
		
		audioProject.accept(projectChannelsSetupVisitor);
		
		projectControl.setCurrentProject(audioProject);
		
		preferencesStore.setLastOpenedProjectId(projectId);
		
		projectAutoSave.syncAndSaveIfRequired(projectId);
	}
	
	private void unloadCurrentProject() {
		projectLoader.storeCurrentProject();
		projectControl.clearCurrentProject();
	}
	
}
