/*
 * Shows one arrangement step's part name and repetition count in two FXML labels, keeping both
 * bound to the step's observable properties. The base class receives the step first; the part
 * label then follows the step's part id by looking that id up in the current project's parts.
 */
package com.obletor.app.ui.controller.arrangement;

import com.google.inject.Inject;
import com.obletor.app.audio.sequencer.SongModeSequencer;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.ArrangementStep;
import com.obletor.app.model.part.Part;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class RemoteArrangementStepController extends AbstractArrangementStepController {

    private final CurrentProject currentProject;
    private @FXML Label partName;
    private @FXML Label reps;

    @Inject
    public RemoteArrangementStepController(CurrentProject currentProject, SongModeSequencer songModeSequencer) {
        super(songModeSequencer);
        this.currentProject = currentProject;
    }

    @Override
    public void setStep(ArrangementStep step) {
        super.setStep(step);
        // Rebinding on every part id change points the label at the newly chosen part's name;
        // without this listener it would keep showing the part that was set first.
        step.partId().addListener((ObservableValue<? extends String> ob, String ov, String nv) -> bindPart(nv));
        String partId = step.getPartId();
        bindPart(partId);
        reps.textProperty().bind(step.reps().asString());
    }


    /**
     * A null id only unbinds, so the label keeps its last text. A non-null id must resolve to a
     * part in the current project, because the looked-up part is used directly.
     */
    private void bindPart(String partId) {
        if (partId != null) {
            Part part = currentProject.getCurrentProject().getProjectParts().getPart(partId);
            partName.textProperty().bind(part.nameProperty());
        } else {
            partName.textProperty().unbind();
        }
    }


}
