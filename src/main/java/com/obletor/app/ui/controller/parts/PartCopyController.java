/*
 * Drives the dialog that copies a part into a new part. setPart must be called first: it keeps the
 * part and fills the measure count and name fields from it. copyPart builds a timing equal to the
 * source's except for the measure count the user typed. It puts that timing, the name and the
 * share-status choice into a copy spec, hands part and spec to a copier made for the current
 * project, and closes the window. cancel only closes it.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.part.PartCopySpec;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.PartsCopier;
import com.obletor.app.model.project.PartsCopierFactory;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.custom.IntegerTextField;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.project.TimingDto;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

public class PartCopyController extends StageController {
    
    @FXML
    private Button copyButton;
    
    @FXML
    private Button cancelButton;
    
    @FXML
    private IntegerTextField measureCountField;
    
    @FXML
    private TextField partNameField;
    
    @FXML
    private CheckBox copyShareStatus;
    
    private final PartsCopierFactory partsCopierFactory;
    
    private final CurrentProject currentProject;
    
    private Part part;
    
    @Inject
    public PartCopyController(PartsCopierFactory partsCopierFactory, CurrentProject currentProject,
            StageControl stageControl) {
        super(stageControl);
        this.partsCopierFactory = partsCopierFactory;
        this.currentProject = currentProject;
    }
    
    public void setPart(Part part) {
        this.part = part;
        
        int measures = part.getTiming().getMeasures();
        measureCountField.setIntValue(measures);
        
        // Example: a part named Verse gets the suggested name "Verse (Copy)", which the user may
        // edit before copying.
        String defaultName = part.getName() + " (Copy)";
        partNameField.setText(defaultName);
    }
    
    @FXML
    public void copyPart() {
        AudioProject audioProject = currentProject.getCurrentProject();
        // A new copier is made for each copy, bound to whichever project is current when the
        // button is pressed.
        PartsCopier partsCopier = partsCopierFactory.createPartsCopier(audioProject);
        
        int copyMeasureCount = measureCountField.getIntValue();
        TimingDto timing = part.getTiming();
        // Tempo, beats, lead-in and tail come from the source, and only measures take the field's
        // value. So a 4-measure part copied with 8 entered keeps its tempo but gets 8 measures.
        TimingDto copyTiming = TimingDto.builder().tempo(timing.getTempo())
                .beats(timing.getBeats()).leadIn(timing.getLeadIn()).tail(timing.getTail())
                .measures(copyMeasureCount).build();
        
        PartCopySpec spec = PartCopySpec.builder().timing(copyTiming)
                .name(partNameField.getText()).copyShareStatus(copyShareStatus.isSelected())
                .build();
        
        partsCopier.copyPartToNewPart(part, spec);
        closeWindow();
    }
    
    @FXML
    public void cancel() {
        closeWindow();
    }
    
}
