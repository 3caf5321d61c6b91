package com.obletor.app.ui.controller.overview;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.overview.OverviewViewLoader;
import com.obletor.app.ui.view.util.StageControl;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * The controller for the overview view of the application.  Loads the
 * <code>OverviewProjectGridController</code> view for the current project and
 * reloads it when the project changes.
 */
@Singleton
public class OverviewController extends StageController {

	@FXML
	private VBox overview;

	private final ProjectControl projectControl;
	private final OverviewViewLoader overviewViewLoader;
	private final LayoutService layoutService;

	/**
	 * Constructor.
	 *
	 * @param projectControl the project control service
	 * @param overviewViewLoader the overview view loader
	 * @param layoutService the layout service
	 * @param stageControl the stage control service
	 */
	@Inject
	private OverviewController(ProjectControl projectControl,
							   OverviewViewLoader overviewViewLoader,
							   LayoutService layoutService,
							   StageControl stageControl) {
		super(stageControl);
		this.projectControl = projectControl;
		this.overviewViewLoader = overviewViewLoader;
		this.layoutService = layoutService;
	}

	/**
	 * The listener is registered before the first load, so a project change during startup still
	 * reloads the view.
	 */
	@FXML
	public void initialize() {
		projectControl.addProjectChangeListener((ov, nv) -> switchProjects(ov, nv));
		Optional<AudioProject> project = projectControl.getCurrentProjectOptionally();
		loadProjectView(project);
	}

	private void switchProjects(Optional<AudioProject> oldProject, Optional<AudioProject> newProject) {
		loadProjectView(newProject);
	}

	/**
	 * An empty project leaves the previously loaded grid in place. Each present project loads a
	 * fresh grid view and controller.
	 */
	private void loadProjectView(Optional<AudioProject> project) {
		project.ifPresent(p -> {
				ViewResource<BorderPane, OverviewProjectGridController> projectView =
					overviewViewLoader.loadOverviewProjectGridView(p);
				OverviewProjectGridController controller = projectView.getController();

				// The grid spans columns two and three, and tracks both as they resize.
				controller.getPrefWidthProperty()
					.bind(Bindings.add(layoutService.columnTwoPrefWidth(), layoutService.columnThreePrefWidth()));

				// setAll replaces the old grid, so the overview never holds more than one project
				// view.
				overview.getChildren().setAll(projectView.getRoot());
			}
		);
	}
}
