/*
 * Controls one archived-part entry; delete removes the part with the inherited component's id from
 * the current project's owner parts.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.ui.controller.archives.ArchivedComponentController;

import javafx.fxml.FXML;

public class ArchivedPartController extends ArchivedComponentController {

    private final CurrentProject currentProject;

    @Inject
    public ArchivedPartController(CurrentProject currentProject) {
        this.currentProject = currentProject;
    }

    @FXML
    public void delete() {
        OwnerParts parts = currentProject.getCurrentProject().getProjectParts().getOwnerParts();
        parts.deletePart(component.getId());
    }
}
