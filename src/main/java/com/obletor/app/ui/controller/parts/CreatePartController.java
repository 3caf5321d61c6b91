/*
 * Runs the new-part dialog. setOwnerParts fills in a generated unique name and the project's
 * timing preference. create reads the fields, creates an owner part, queues it as the next part to
 * play and closes the window. The timing-change warning is switched off, so focusing a tempo or
 * beats control always starts the click demo.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.sequencer.AudioRunner;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.naming.NamingService;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.project.TimingDto;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class CreatePartController extends EditPartController {

    @FXML private Button createButton;

    private final NamingService namingService;

    private OwnerParts ownerParts;

    @Inject
    public CreatePartController(
            NamingService namingService,
            RunState runState,
            PartModeSequencer sequencer,
            AudioRunner audioRunner,
            ClickTonePlayer clickTonePlayer,
            CurrentProject currentProject,
            StageControl stageControl) {
        super(
                runState,
                sequencer,
                audioRunner,
                clickTonePlayer,
                currentProject,
                stageControl);
        this.namingService = namingService;
    }

    /**
     * Must run after FXML load, because it writes into name and the timing controls. Through
     * setupFields it also records the sequencer's next part and the click state, which are
     * restored on focus loss.
     */
    public void setOwnerParts(OwnerParts ownerParts) {
        this.ownerParts = ownerParts;
        String nextPartName = namingService.generateUniquePartName();
        name.setText(nextPartName);
        TimingDto timingPreference = getProjectTimingPreference();
        setupFields(timingPreference);
    }

    @FXML
    public void create() {
        // Slider values are rounded to whole numbers; for example, a tempo of 120.6 becomes 121.
        TimingDto timing = getTimingFromFields();
        String partName = name.getText();
        OwnerPart part = ownerParts.createPart(partName, timing);
        // The new part should play first.
        sequencer.setNextPart(part);
        closeWindow();
    }

    // Not needed for creating parts
    @Override
    protected boolean shouldShowWarn() {
        return false;
    }

    // Not needed for creating parts
    @Override
    protected void showTimingChangeWarning() {}


}
