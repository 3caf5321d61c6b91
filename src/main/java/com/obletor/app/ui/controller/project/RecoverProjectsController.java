/*
 * Restores projects the server holds but this device lacks, and reports progress as text lines in
 * statusMessages. recover starts the search with two callbacks: handleResponse restores each
 * result through recoverProject and counts the successes, and handleError reports a failed search.
 * Both buttons are disabled at the start. Only the close button is enabled again, once the search
 * fails, throws, or the restore loop ends.
 */
package com.obletor.app.ui.controller.project;

import com.google.inject.Inject;
import com.obletor.app.netcomm.client.request.HttpError;
import com.obletor.app.sync.ProjectDataRecoveryService;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.util.DateTimeUtil;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RecoverProjectsController extends StageController {

	/**
	 * Marker entry for updateStatus: it is added to statusMessages like any other entry but is
	 * kept out of the log.
	 */
	private static final String NEW_LINE = "";
	
	@FXML
	private Button recoverButton;
	
	@FXML
	private Button closeButton;

	@FXML
	private VBox statusMessages;
	
	private final ProjectDataRecoveryService projectDataRecoveryService;
	
	private final JavaFxRunner javaFxRunner;
	
	@Inject
	public RecoverProjectsController(ProjectDataRecoveryService projectDataRecoveryService, StageControl stageControl, JavaFxRunner javaFxRunner) {
		super(stageControl);
		this.projectDataRecoveryService = projectDataRecoveryService;
		this.javaFxRunner = javaFxRunner;
	}
	
	@FXML
	public void recover() {

		recoverButton.setDisable(true);
		closeButton.setDisable(true);
		
		updateStatus("Searching server for missing projects...");

		try {
			projectDataRecoveryService.findMissingProjects(this::handleResponse, this::handleError);
			
		} catch (Throwable t) {
			
			log.error("Exception occurred while recovering projects.", t);
			updateStatus(NEW_LINE, "Unexpected error occurred while searching for projects on server.");
			
			closeButton.setDisable(false);
		}
	}
	
	@FXML
	public void close() {
		closeWindow();
	}
	
	/**
	 * Tries every returned project and counts the successes. A failure in one project is logged
	 * and reported but does not stop the loop. For example, 3 results with one throwing end with
	 * '2/3 projects restored.'
	 */
	private void handleResponse(List<ProjectInfoDto> result) {
		
		int recoveredCount = 0;		
		int projectsFound = result.size();
		
		displayProjectSearchResult(projectsFound);

		for (ProjectInfoDto projectInfoDto : result) {
			try {
				recoverProject(projectInfoDto);
				recoveredCount++;
				
			} catch (Throwable t) {
				
				log.error("Exception occurred while recovering projects.", t);
				updateStatus("Unexpected error occurred while recovering projects from server.");
			}
		}
		
		updateStatus(NEW_LINE, String.format("%d/%d projects restored. Recover process completed.", recoveredCount, projectsFound));
		
		closeButton.setDisable(false);
	}
	
	private void recoverProject(ProjectInfoDto projectInfoDto) {
		
		String saveDateTime = DateTimeUtil.getLocalDateTime(projectInfoDto.getSaveTimestamp());
		String projectName = projectInfoDto.getName();
		
		updateStatus(NEW_LINE, String.format("Project '%s' was last saved on %s", projectName, saveDateTime), "Downloading...");
		
		// The one-element array lets the error lambda set a flag that is read once recoverProject
		// returns. Only an error reported before that return makes this method throw, which
		// handleResponse counts as a failure.
		boolean[] failed = {false};
		projectDataRecoveryService.recoverProject(projectInfoDto, e -> failed[0] = true);
		
		if (failed[0]) {
			throw new IllegalStateException(String.format("Project '%s' could not be recovered from server.", projectName));
		}
		
		updateStatus(String.format("Project '%s' recovered from server.", projectName));
	}
	
	private void displayProjectSearchResult(int projectsFound) {
		
		String message = null;
		
		// Exactly one result gets the singular sentence. Any other count, including 0, uses the
		// formatted form, for example 'Found 0 project(s)...'.
		if (projectsFound == 1) {
			
			message = "Found 1 project on server that was not present on your device.";
			
		} else {
			
			message = String.format("Found %d project(s) on server that were not present on your device.", projectsFound);
		}
	
		updateStatus(message);
	}
	
	/**
	 * Accepts several lines per call and appends them in order inside one javaFxRunner.runLater
	 * task, each as a Text with the message-text style class.
	 */
	private void updateStatus(String... messages) {
		
		javaFxRunner.runLater(() -> {

			for (String message : messages) {

				Text projectSummary = new Text(message);
				projectSummary.getStyleClass().add("message-text");
				statusMessages.getChildren().add(projectSummary);
				
				if (!message.equals(NEW_LINE)) {
					log.info(message);
				}
			}
		});
	}
	
	private void handleError(HttpError e) {
		log.error("Error occurred while searching for projects on server: {}", e);
		updateStatus(NEW_LINE, "Error occurred while searching for projects on server.");
		
		closeButton.setDisable(false);
	}

	
}
