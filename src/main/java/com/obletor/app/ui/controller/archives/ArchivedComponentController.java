/*
 * Backs one row in an archived-items list by showing a project entity's name and clearing its
 * archived flag when restore fires. ArchivedArrangementController extends it to add deletion.
 */
package com.obletor.app.ui.controller.archives;

import com.obletor.app.model.entity.ProjectEntity;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class ArchivedComponentController {

    @FXML private Label componentName;
    @FXML protected Button restoreButton;
    @FXML protected Button deleteButton;

    protected ProjectEntity component;

    /**
     * Must run before restore, which reads component. The label stays bound to the entity's name,
     * so a rename shows at once.
     */
    public void setComponent(ProjectEntity projectEntity) {
        this.component = projectEntity;
        componentName.textProperty().bind(projectEntity.nameProperty());
    }

    @FXML
    public void restore() {
        component.setArchived(false);
    }

}
