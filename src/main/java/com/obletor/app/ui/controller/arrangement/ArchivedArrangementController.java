/*
 * Row controller for an archived arrangement that adds permanent deletion. delete removes the
 * arrangement by id from the current project's arrangements, while the inherited restore only
 * clears its archived flag.
 */
package com.obletor.app.ui.controller.arrangement;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.OwnerArrangements;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.ui.controller.archives.ArchivedComponentController;

import javafx.fxml.FXML;

public class ArchivedArrangementController extends ArchivedComponentController {

    private final CurrentProject currentProject;

    @Inject
    public ArchivedArrangementController(CurrentProject currentProject) {
        this.currentProject = currentProject;
    }

    @FXML
    public void delete() {
        // Reads the current project when delete runs, not at construction.
        AudioProject audioProject = currentProject.getCurrentProject();
        OwnerArrangements arrangements = audioProject.getOwnerArrangements();
        arrangements.removeArrangement(component.getId());
    }

}
