/*
 * Shows the project name in the header corner cell and sizes that cell to the part header height
 * and the track header width, so it lines up with both header strips.
 */
package com.obletor.app.ui.controller.overview;

import com.google.inject.Inject;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectInfo;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class OverviewProjectHeaderController {
    @FXML
    private Pane root;
    @FXML
    private Label projectName;

    private final OverviewLayout overviewLayout;

    @Inject
    public OverviewProjectHeaderController(OverviewLayout overviewLayout) {
        this.overviewLayout = overviewLayout;
    }

    @FXML
    public void initialize() {
        root.prefHeightProperty().bind(overviewLayout.partHeaderPrefHeightProperty());
        // Both bindings follow the shared layout, so the corner keeps its size in step with the
        // headers around it when the layout changes.
        root.prefWidthProperty().bind(overviewLayout.trackHeaderPrefWidthProperty());
    }

    public void setAudioProject(AudioProject audioProject) {
        ProjectInfo projectInfo = audioProject.getProjectInfo();
        // Bound rather than copied, so renaming the project updates the label.
        projectName.textProperty().bind(projectInfo.nameProperty());
    }
}
