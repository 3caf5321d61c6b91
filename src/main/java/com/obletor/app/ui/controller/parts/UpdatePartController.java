/*
 * Edits the name and timing of an existing owner part, reusing the field handling of the shared
 * edit controller. setPart must run first to keep the part and fill the fields. save writes the
 * name and the timing from the fields back onto the part, records that timing as the project
 * preference and closes the window. The two overrides decide whether the timing change warning is
 * due and how it is shown. It is shown at most once per controller, and only while the part has a
 * take that is not archived.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.sequencer.AudioRunner;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.StageViewResource;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.project.TimingDto;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;

public class UpdatePartController extends EditPartController {
    
    @FXML
    private Button updateButton;
    
    private final CurrentProject currentProject;
    
    private final ProjectViewLoader projectViewLoader;
    
    /**
     * Starts true and is cleared the first time the warning opens, so each controller instance
     * shows it at most once.
     */
    private final BooleanProperty showTimingChangeWarning = new SimpleBooleanProperty(true);
    
    private OwnerPart part;
    
    @Inject
    public UpdatePartController(RunState runState, PartModeSequencer sequencer,
            AudioRunner audioRunner, ClickTonePlayer clickTonePlayer, CurrentProject currentProject,
            ProjectViewLoader projectViewLoader, StageControl stageControl) {
        super(runState, sequencer, audioRunner, clickTonePlayer, currentProject, stageControl);
        this.currentProject = currentProject;
        this.projectViewLoader = projectViewLoader;
    }
    
    public void setPart(OwnerPart part) {
        this.part = part;
        name.setText(part.getName());
        
        TimingDto timing = part.getTiming();
        setupFields(timing);
    }
    
    @FXML
    public void save() {
        part.setName(name.getText());
        TimingDto timing = getTimingFromFields();
        part.setTiming(timing);
        
        saveProjectTimingPreference(timing);
        
        closeWindow();
    }
    
    @Override
    protected boolean shouldShowWarn() {
        AudioProject currentProject = this.currentProject.getCurrentProject();
        
        // Looks up this part's track part in every track and tests all its takes; one unarchived
        // take is enough to make this true.
        boolean hasTakes = currentProject.getProjectTracks().allTracksStream()
                .map(t -> t.getTrackPartByPartId(part.getId()))
                .flatMap(tp -> tp.getTakes().stream())
                .anyMatch(t -> !t.isArchived());
        
        // Example: once the warning has been shown, the flag is false, so this returns false even
        // when takes exist.
        return showTimingChangeWarning.get() && hasTakes;
    }
    
    @Override
    protected void showTimingChangeWarning() {
        // Cleared before the dialog opens, so the next check already sees false.
        showTimingChangeWarning.set(false);
        
        StageViewResource<BorderPane, TimingChangeWarningController> confirmView = projectViewLoader
                .loadFxmlModal("/fxml/parts/TimingChangeWarning.fxml");
        
        confirmView.show();
    }
    
}
