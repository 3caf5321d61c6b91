/*
 * Controls the view of a part owned by another project member. It only hands its audio location
 * and sequencer dependencies to the shared part controller and adds no actions of its own, unlike
 * the owner part controller.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

public class RemotePartController extends AbstractPartController<RemotePart> {
    
    @Inject
    public RemotePartController(ProjectViewLoader viewLoader, AudioLocation location,
            PartModeSequencer partModeSequencer, Sequencer sequencer, JavaFxRunner javaFxRunner) {
        super(location, partModeSequencer, sequencer, javaFxRunner);
    }
    
    @Override
    public void initialize() {
        super.initialize();
    }
    
}
