/*
 * Controls the view of one part owned by the local user. It passes its location and sequencer
 * dependencies up to the shared part controller. It turns the edit, copy and delete menu actions
 * into the matching views from the view loader, each opened for the same part.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

import javafx.fxml.FXML;
import javafx.scene.control.MenuButton;

public class OwnerPartController extends AbstractPartController<OwnerPart> {
    
    private final ProjectViewLoader viewLoader;
    
    @FXML
    private MenuButton partMenu;
    
    @Inject
    public OwnerPartController(ProjectViewLoader viewLoader, AudioLocation location,
            PartModeSequencer partModeSequencer, Sequencer sequencer, JavaFxRunner javaFxRunner) {
        super(location, partModeSequencer, sequencer, javaFxRunner);
        this.viewLoader = viewLoader;
    }
    
    @Override
    public void initialize() {
        super.initialize();
    }
    
    @FXML
    public void edit() {
        // Nothing changes here: the view loader gets the part field inherited from the superclass,
        // and any change is made in the view it opens.
        viewLoader.loadEditView(part);
    }
    
    @FXML
    public void copy() {
        viewLoader.loadPartCopyView(part);
    }
    
    @FXML
    public void delete() {
        viewLoader.loadPartDeleteView(part);
    }
    
}
